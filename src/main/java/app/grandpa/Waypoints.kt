/*
 * Wraps each path point in a Waypoint once, at construction, so every lookup by index returns that
 * same Waypoint through any of its accessor names.
 */
package app.grandpa

import rc.Vec2

/**
 * The village's path: numbered points (x, depth) that actors walk between.
 */
class Waypoints(private val points: List<Vec2>) {
    class Waypoint(@get:JvmName("positionValue") val position: Vec2) {
        fun getPosition() = position
        fun position() = position
        fun location() = position
    }

    private val waypoints = points.map { Waypoint(it) }

    /**
     * Indexes count from zero; an index outside 0 until size() throws IndexOutOfBoundsException,
     * as List access does.
     */
    fun getWaypoint(index: Int) = waypoints[index]
    fun node(index: Int) = waypoints[index]
    fun point(index: Int) = waypoints[index]
    operator fun get(index: Int) = waypoints[index]
    fun size() = waypoints.size
}
