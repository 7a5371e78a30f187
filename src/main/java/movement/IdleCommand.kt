package movement

import animation.TrackParams

/**
 * Stands idle: the idle clip, for one cycle.
 */
open class IdleCommand : ScriptCommand() {
    override fun start() {
        // Zeroes the velocity, so the actor stands still during the clip.
        script.mover().velocity().data.fill(0f)
        script.itemGroup().setAnimation(0, TrackParams("idle", true))
    }

    override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)

    override fun describe() = "idle"
}
