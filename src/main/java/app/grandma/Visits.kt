package app.grandma

import app.grandpa.VillageLandscape
import app.grandpa.VillageLifePart
import movement.AnimationCommand
import movement.CallbackCommand
import movement.GoCommand
import movement.IdleCommand
import movement.ScriptCommand
import movement.WaitTracksCommand
import rc.Vec2
import kotlin.reflect.KClass

/**
 * A visit of grandma's: she comes out of her house, goes about the visit's steps and goes back in. Places are the
 * village path's points.
 */
sealed class GrandmaVisit(id: String, protected val grandma: GrandmaActor) : GrandmaActorBase(id, grandma, 0) {
    /**
     * The visit's state: its main part's, or none.
     */
    class StateMachine {
        /**
         * Null outside a visit's main part; main sets it on entry and clears it on exit.
         */
        var currentStateClass: KClass<*>? = null
    }

    val stateMachine = StateMachine()
    protected val lifePart get() = (grandma.village as VillageLandscape).getLifePart()

    protected abstract fun steps(): List<ScriptCommand>

    /**
     * The offset moves the target along x only; index 2 stands 80 to the side.
     */
    protected fun go(point: Int, offset: Float = 0f) = GoCommand(point, Vec2(offset, 0f)).apply { setStop(true) }

    /**
     * The steps of the visit's main part, in its state.
     */
    protected fun main(state: KClass<*>, steps: List<ScriptCommand>) =
        listOf(CallbackCommand { stateMachine.currentStateClass = state }) + steps + CallbackCommand { stateMachine.currentStateClass = null }

    protected open fun goesBack() = true

    override fun onStart() {
        // Every visit starts at the door, whatever its steps.
        grandma.setWorldPositionXZ(commands.getWaypoints().getWaypoint(DOOR).getPosition())
        grandma.isVisible = true
        playHomeTransition(true)
        // The first step waits until track 0 is done.
        commands.addCommand(WaitTracksCommand(arrayOf(0), false))
        steps().forEach { commands.addCommand(it) }
        // A visit that does not go back is hidden where its last step left her.
        if (goesBack()) {
            commands.addCommand(go(DOOR))
            commands.addCommand(CallbackCommand { playHomeTransition(false) })
            commands.addCommand(WaitTracksCommand(arrayOf(0), false))
        }
        // Always queued last: she is hidden and the visit finishes once every step has run.
        commands.addCommand(CallbackCommand {
            grandma.isVisible = false
            finish()
        })
    }

    override fun onCancel() {
        // Drops every queued step, so the closing callback that calls finish never runs.
        commands.getCommandQueue().removeAll()
        grandma.isVisible = false
    }

    companion object {
        const val DOOR = 7
        const val YARD = 4
        const val BOWL = 17
        const val CHAT = 2
    }
}

/**
 * Out to the yard, a rest, and home.
 */
class HomeVisit(grandma: GrandmaActor) : GrandmaVisit("grandma_home_visit", grandma) {
    override fun steps() = listOf(go(YARD), IdleCommand())
}

/**
 * To the cow, milking it (once, or that many times), home; it stamps the milking's time.
 */
class MilkingVisit(grandma: GrandmaActor, private val index: Int, private val number: Int = 0) : GrandmaVisit("grandma_milking", grandma) {
    class MainState

    /**
     * number counts extra milkings: 0 plays the clip once, 2 plays it three times; the time is
     * stamped after the last.
     */
    override fun steps() = listOf(go(VillageLifePart.COW_WAYPOINT, index * SPOT_WIDTH)) + main(MainState::class, List(number + 1) { AnimationCommand("grandma/milk") } +
        CallbackCommand { (grandma.village as VillageLandscape).landscapeInfo.setGmtTimestamp("cow_milking_timestamp") })
}

/**
 * To grandpa's door (or beside it) for a chat, and home.
 */
class ChatVisit(grandma: GrandmaActor, private val index: Int = 0) : GrandmaVisit("grandma_chat", grandma) {
    class MainState

    override fun steps() = listOf(go(CHAT, index * SPOT_WIDTH)) + main(MainState::class, listOf(AnimationCommand("grandma/chat")))
}

/**
 * Away to the point, and out of sight.
 */
class LeaveVisit(grandma: GrandmaActor, private val destination: Int) : GrandmaVisit("grandma_leave", grandma) {
    override fun steps() = listOf(go(destination))
    override fun goesBack() = false
}

/**
 * A wave at the door.
 */
class WelcomeScript(grandma: GrandmaActor) : GrandmaVisit("grandma_welcome", grandma) {
    override fun steps() = listOf(AnimationCommand("grandma/welcome"))
}

/**
 * Takes the milk bowl out (full) or in ("take_out", "take_in").
 */
class MilkBowlVisit(private val action: String, grandma: GrandmaActor) : GrandmaVisit("grandma_$action", grandma) {
    /**
     * Any action other than "take_out" empties the bowl.
     */
    override fun steps() = listOf(go(BOWL), AnimationCommand("grandma/$action"),
        CallbackCommand { if (action == "take_out") lifePart.milkBowl.fill() else lifePart.milkBowl.empty() })
}

/**
 * Gap between visitors at one point: index 1 stands 40 along x.
 */
private const val SPOT_WIDTH = 40f
