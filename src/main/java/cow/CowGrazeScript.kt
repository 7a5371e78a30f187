package cow

import op.DecoratedActor
import tc.ClipScript

/**
 * The cow grazes, its pasture clip by the graze type, that many times (0: on and on).
 */
class CowGrazeScript(actor: DecoratedActor, times: Int) : ClipScript(actor, times) {
    /**
     * Used until setGrazeType changes it.
     */
    private var grazeType = "default_head_pinching_grass"

    fun setGrazeType(type: String) {
        grazeType = type
    }

    override fun clip() = "pasture/$grazeType"
}
