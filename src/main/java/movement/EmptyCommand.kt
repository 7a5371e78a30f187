/*
 * Binds its script at construction; start and update do nothing, so it never completes itself.
 */
package movement

import app.grandpa.Script

class EmptyCommand(script: Script): ScriptCommand() {
    private val description = "empty"

    init {
        this.script = script;
    }

    override fun describe() = description
}
