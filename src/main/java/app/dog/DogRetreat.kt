/*
 * Makes the dog reappear and walk off: onStart shows it, then queues a half-second wait, a
 * stopping GoCommand with a zero vector, and another wait.
 */
package app.dog

import fl.SpineActor
import rc.Vec2
import movement.WaitCommand
import movement.GoCommand

/**
 * Dog script for retreating.
 */
class DogRetreat(actor: SpineActor) : DogBaseScript(actor) {

    override fun onActivate() {
    }

    override fun onStop() {
    }

    /** Queues the retreat commands. */
    private fun playRetreat() {
        setState(5)
        setAnimState(2)
        addCommand(WaitCommand(500))
        val retreat = GoCommand(1, Vec2())
        retreat.setStop(true)
        retreat.setWaitCycle(true)
        addCommand(retreat)
        addCommand(WaitCommand(500))
    }

    override fun onStart() {
        show()
        playRetreat()
    }

    /**
     * Physics runs without inertia, so moves start and stop immediately.
     */
    init {
        setPhysicsEnabled(true)
        physics.setMode(SpineActor.Mode.NO_INERTIA)
    }
}
