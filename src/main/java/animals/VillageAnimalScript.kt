package animals

import movement.ScriptCommand
import xp.ScriptCharacter

object VillageAnimalScript {
    /**
     * Turns the animal to the direction (its script's turn).
     */
    class TurnAction(private val direction: Int) : ScriptCommand() {
        override fun start() {
            // Put at the queue's front so the turn runs next; the cast needs a ScriptCharacter
            // script.
            script.getCommandQueue().insert(0, listOf((script as ScriptCharacter).TurnCommand(direction)))
            complete()
        }

        override fun describe() = "turnAction($direction)"
    }
}
