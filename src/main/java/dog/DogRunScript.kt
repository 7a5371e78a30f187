package dog

import app.dog.DogActor
import tc.ClipScript

/**
 * The dog runs on.
 */
class DogRunScript(actor: DogActor) : ClipScript(actor, 0) {
    /**
     * Times 0: the run clip repeats on and on.
     */
    override fun clip() = "run/default"
}
