/*
 * Shows the actor, switches mode and completes at once; "walk" and "run" use the script's own
 * switches, and any other name goes to the spine.
 */
package movement

class SetModeCommand(private val mode: String): ScriptCommand() {
    private val description = "setMode($mode)"
    override fun start() {
        script.actor.isVisible = true
        when (mode) {
            "walk" -> script.switchToWalk()
            "run" -> script.switchToRun()
            else -> {
                script.spine.setMode(mode)
            }
        }
        complete();
    }

    override fun describe() = description
}
