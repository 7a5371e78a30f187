package movement

import app.scenes.ActorScene

/**
 * Lets the village's dog rest: its game is over.
 */
class DogIdleCommand : ScriptCommand() {
    override fun start() {
        (script as ActorScene).world.dog.idle()
        complete()
    }

    override fun describe() = "dogIdle"
}

/**
 * Waits until the dog has done what it was asked (with waitStart, until it has begun first).
 */
class DogWaitCommand(private val waitStart: Boolean) : ScriptCommand() {
    override fun update(f: Float) {
        val dog = (script as ActorScene).world.dog.currentScript as? app.dog.DogFetch
        // Also done at once when the dog's script is not a DogFetch.
        if (dog == null || dog.isActionDone()) complete()
    }

    override fun describe() = "dogWait($waitStart)"
}
