package dog

import app.dog.DogActor
import tc.ClipScript

/**
 * The dog waits where it stands, for that many milliseconds (0: until another script comes).
 */
class DogWaitScript(actor: DogActor, private val delayMs: Long) : ClipScript(actor, 0) {
    private var time = 0f

    override fun clip() = "idle"

    override fun onUpdate(delta: Float) {
        super.onUpdate(delta)
        time += delta
        // Delta is in seconds: with a delayMs of 1500, the script finishes after 1.5 s of updates.
        if (delayMs > 0 && time * 1000 >= delayMs) finish()
    }
}
