package cat

import fl.SpineActor
import tc.ClipScript

/**
 * The cat walks on.
 */
class CatWalkScript(actor: SpineActor) : ClipScript(actor, 0) {
    /**
     * Times 0: the walk clip repeats on and on.
     */
    override fun clip() = "walk/default"
}
