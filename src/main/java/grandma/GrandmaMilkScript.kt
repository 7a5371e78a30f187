package grandma

import app.grandma.GrandmaActor
import tc.ClipScript

/**
 * Grandma milks, her milk clip by the milk type, that many times.
 */
class GrandmaMilkScript(actor: GrandmaActor, times: UInt) : ClipScript(actor, times.toInt()) {
    private var milkType = "milk"

    fun setMilkType(type: String) {
        milkType = type
    }

    /**
     * The type is read on each call, so setMilkType takes effect for the next clip, e.g.
     * "grandma/milk".
     */
    override fun clip() = "grandma/$milkType"
}
