package movement

import xp.ActorScript

/**
 * Ends the scene: the actor goes home.
 */
class StopCommand : ScriptCommand() {
    override fun start() {
        // Goes to the front, so going home runs before anything already queued.
        script.getCommandQueue().insert(0, listOf(ActorScript.GoHomeCommand(ActorScript.HOME_WAYPOINT)))
        complete()
    }

    override fun describe() = "stop"
}
