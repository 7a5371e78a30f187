/*
 * Expands one route step into a chain of moves. It finds the route node nearest the actor, takes
 * the route ids from there to the target in walking order, queues a move for each and an optional
 * stop, and then completes.
 */
package movement

import rc.Vec2
import xp.ActorScript

/**
 * Walks along the scene's route to its node (a waypoint), through the route's nodes between; with stop, it stops
 * there. Off the route, it walks straight.
 */
open class RouteCommand(private val index: Int, private val offset: Vec2 = Vec2(), private val stop: Boolean = false) : ScriptCommand() {
    protected open fun createMoveCommand(i: Int, type: MoveCommand.MoveType) = MoveCommand(i, type)

    override fun start() {
        val ids = (script as? ActorScript)?.getRoute()?.ids.orEmpty()
        val position = script.getPosition()
        val from = ids.indices.minByOrNull { script.getWaypoints().getWaypoint(ids[it]).getPosition().sub(position).length() }
        val to = ids.indexOf(index)
        // No route, or a target not on it, gives a single move. Example: with ids [3,5,8,2], the
        // nearest at position 3 and target 5 at position 1, the result is subList(1,4) reversed,
        // [2,8,5].
        val nodes = if (from == null || to < 0) listOf(index) else if (from <= to) ids.subList(from, to + 1) else ids.subList(to, from + 1).reversed()
        val commands = ArrayList<ScriptCommand>()
        nodes.forEachIndexed { i, node ->
            val last = i == nodes.size - 1
            // Only the final move carries the offset.
            commands.add(createMoveCommand(node, MoveCommand.MoveType.MOVE_OFFSET).also { if (last) it.setOffset(offset) })
        }
        if (stop) commands.add(StopMoveCommand(false, script.getWaypoints().getWaypoint(index).getPosition().x + offset.x))
        // Inserted at the front of the queue, so these moves run before anything already queued.
        script.getCommandQueue().insert(0, commands)
        complete()
    }

    override fun describe() = "route($index, $offset, stop=$stop)"
}
