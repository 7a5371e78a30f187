/*
 * Shows the actor, optionally switches to run, plays the current mode's "/start" clip once on
 * track 0, and completes when that track is done.
 */
package movement

import animation.TrackParams

class StartMoveCommand(private val run: Boolean = false) : ScriptCommand() {
    private val description = "startMove(run=$run)"
    override fun start() {
        script.actor.isVisible = true
        if (run) {
            script.switchToRun()
        }
        // The mode is read after the run switch, so a run start picks the run clip.
        script.itemGroup().setAnimation(0, TrackParams(script.spine.mode() + "/start", false))
    }

    override fun update(f: Float) {
        simpleStateUpdateWaitTrack(0, f)
    }

    override fun describe() = description
}
