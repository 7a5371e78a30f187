package movement

/**
 * Locks the actor's facing, or frees it: a locked actor makes no move that would turn it round.
 */
class ToggleCommand(private val locked: Boolean) : ScriptCommand() {
    override fun start() {
        // The lock stays until another toggle.
        script.setDirectionLocked(locked)
        complete()
    }

    override fun describe() = "toggle(directionLocked=$locked)"
}
