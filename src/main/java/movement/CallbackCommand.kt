/*
 * Calls the callback with the owning script on start and completes in the same call.
 */
package movement

import app.grandpa.Script

class CallbackCommand(private val callback: (Script) -> Unit): ScriptCommand() {
    private val description = "callback"

    override fun start() {
        callback(script)
        complete()
    }

    override fun describe() = description
}
