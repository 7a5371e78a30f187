/*
 * Three script commands. One plays a clip on track 0, one toggles the dog script's collision, and
 * one switches between running and walking. Each completes in start, except a waited clip that
 * loads, which completes from update when track 0 finishes.
 */
package movement

import animation.TrackParams
import app.dog.DogBaseScript

/**
 * Plays the clip once on track 0; with wait, it ends with the clip.
 */
class PlayAnimationCommand(private val name: String, private val wait: Boolean = false) : ScriptCommand() {
    override fun start() {
        // A null from setAnimation completes at once even with wait, so a missing clip does not
        // hold the queue.
        if (script.itemGroup().setAnimation(0, TrackParams(name, false)) == null || !wait) complete()
    }

    override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)
    override fun describe() = "playAnimation($name, wait=$wait)"
}

/**
 * Usable only in a DogBaseScript, because the cast throws in any other script.
 */
class SetCollisionCommand(private val enabled: Boolean) : ScriptCommand() {
    override fun start() {
        (script as DogBaseScript).setCollisionEnabled(enabled)
        complete()
    }

    override fun describe() = "setCollision($enabled)"
}

/**
 * Runs, or walks.
 */
class SetRunningCommand(private val running: Boolean) : ScriptCommand() {
    override fun start() {
        if (running) script.switchToRun() else script.switchToWalk()
        complete()
    }

    override fun describe() = "setRunning($running)"
}
