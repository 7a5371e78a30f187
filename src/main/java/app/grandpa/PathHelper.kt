package app.grandpa

/**
 * The village path's points by number, and routes through them.
 */
class PathHelper(private val waypoints: Waypoints) {
    /**
     * The waypoints a scene goes through, in order.
     */
    class Route(val ids: List<Int>)

    /**
     * An index outside the path throws.
     */
    fun getPoint(index: Int) = waypoints.getWaypoint(index)

    fun buildRoute(ids: List<Int>) = Route(ids)
    /**
     * Same as buildRoute. The route keeps the ids exactly as given.
     */
    fun create(ids: List<Int>) = Route(ids)
}
