package actions

import movement.ScriptCommand

object ActorActions {
    /**
     * Waits that many seconds.
     */
    class DelayAction(private val seconds: Int) : ScriptCommand() {
        private var time = 0f

        override fun update(f: Float) {
            time += f
            if (time >= seconds) complete()
        }

        override fun describe() = "delay($seconds)"
    }

    /**
     * Stops the actor where it stands.
     */
    class StopAction : ScriptCommand() {
        override fun start() {
            script.mover().velocity().data.fill(0f)
            complete()
        }

        override fun describe() = "stop"
    }
}
