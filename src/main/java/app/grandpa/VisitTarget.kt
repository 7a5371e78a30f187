package app.grandpa

import rc.Vec2

/**
 * A place that an animal visits: the point it walks to (x, depth) and the side it should face there.
 */
open class VisitTarget(val name: String, private val position: Vec2, private val facing: Int, private val stop: Boolean = true, private val exact: Boolean = false) {
    /**
     * The direction to take once there, for an animal that arrives facing `from` (any, where 0).
     */
    class Facing(private val direction: Int, private val from: Int = 0) {
        /**
         * A from of 0 matches any arrival direction.
         */
        fun matches(current: Int) = from == 0 || from == current
        fun getDirection() = direction
    }

    /**
     * The x to walk to and the facing to arrive with.
     */
    open fun getApproachPoint(script: Script): Pair<Float, Int> = Pair(position.x, facing)

    /**
     * The depth is stored as the Vec2's y.
     */
    fun getZ(waypoints: Waypoints) = position.y
    fun isStop() = stop
    fun isExact() = exact
    fun getVisitPosition(script: Script) = position

    /**
     * The name followed by the position's text.
     */
    override fun toString() = "$name$position"
}

/**
 * A target with facings to take there, and a transition clip played from its level.
 */
class TransitionVisitTarget(name: String, position: Vec2, facing: Int, private val facings: List<Facing>, private val transition: String?, private val level: Int = 0) :
    VisitTarget(name, position, facing) {
    fun getFacings() = facings
    fun hasTransition() = transition != null
    /**
     * Throws where no transition was given, so check hasTransition first.
     */
    fun getTransition() = transition!!
    fun getLevel() = level
}
