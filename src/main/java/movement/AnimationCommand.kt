package movement

import animation.TrackParams
import fa.Direction
import rc.Vec2

/**
 * Plays the clip once on track 0, moving as it carries the actor; it ends with the clip, or where the actor reaches
 * the target's x.
 */
open class AnimationCommand(private val name: String) : ScriptCommand() {
    private var target: Vec2? = null

    fun setTarget(point: Vec2) {
        target = point
    }

    override fun start() {
        script.actor.isVisible = true
        script.itemGroup().setAnimation(0, TrackParams(name, false))
    }

    override fun update(f: Float) {
        val target = target
        // Done when the actor is at or past the target x in its facing: facing +1, target 10 and
        // actor at 12 give (10 - 12) * 1 = -2.
        if (target != null && (target.x - script.actor.worldX) * Direction.toSign(script.direction()) <= 0f) {
            complete()
            return
        }
        simpleStateUpdateWaitTrack(0, f)
    }

    override fun describe() = "animation($name, target=$target)"
}
