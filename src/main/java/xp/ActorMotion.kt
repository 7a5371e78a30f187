/*
 * Script commands for actors: IdleCommand reuses movement's idle, and SpotCommand sets the running
 * ActorScene's spot and completes at once.
 */
package xp

import app.scenes.ActorScene
import movement.ScriptCommand

object ActorMotion {
    class IdleCommand : movement.IdleCommand()

    /**
     * The actor's place is now the spot.
     */
    class SpotCommand(private val spot: Int) : ScriptCommand() {
        override fun start() {
            (script as ActorScene).setSpot(spot)
            complete()
        }

        override fun describe() = "spot($spot)"
    }
}
