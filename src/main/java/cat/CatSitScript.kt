package cat

import fl.SpineActor
import tc.ClipScript

/**
 * The cat sits down.
 */
class CatSitScript(actor: SpineActor) : ClipScript(actor, 1) {
    /**
     * Times 1: the sit clip plays once.
     */
    override fun clip() = "sit/start"
}
