package dog

import app.dog.DogActor
import tc.ClipScript

/**
 * The dog hides: its hiding clip once, then it is out of sight.
 */
class DogHideScript(actor: DogActor) : ClipScript(actor, 1) {
    override fun clip() = "idle/hide"

    override fun onPlayed() {
        // Once the clip has played, the dog is hidden first and then the script finishes.
        actor.isVisible = false
        finish()
    }
}
