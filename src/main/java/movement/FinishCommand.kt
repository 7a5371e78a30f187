/*
 * Marks itself complete first and then finishes the actor script it runs in.
 */
package movement

import xp.ActorScript

/**
 * Ends the scene.
 */
class FinishCommand : ScriptCommand() {
    override fun start() {
        complete()
        (script as ActorScript).finish()
    }

    override fun describe() = "finish"
}
