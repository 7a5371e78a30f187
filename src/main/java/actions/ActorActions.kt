package actions

import movement.WaitCommand
import movement.ScriptCommand

/**
 * Waits and stops for actor scripts, each a command with a short label.
 */
object ActorActions {
    /**
     * Waits that many seconds.
     */
    class DelayAction(private val seconds: Int) : WaitCommand(seconds * 1000L) {
        override fun describe() = "delay($seconds)"
    }

    /**
     * Stops the actor where it stands.
     */
    class StopAction : ScriptCommand() {
        override fun start() {
            // Zeroes the velocity in place, so the actor halts this frame.
            script.mover().velocity().data.fill(0f)
            complete()
        }

        override fun describe() = "stop"
    }
}
