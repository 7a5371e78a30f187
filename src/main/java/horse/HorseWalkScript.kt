package horse

import tc.ClipScript
import vp.HorseActor

/**
 * The horse walks, its walk clip by the walk type, that many times (0: on and on).
 */
class HorseWalkScript(actor: HorseActor, times: Int) : ClipScript(actor, times) {
    private var walkType = "default"

    fun setWalkType(type: String) {
        walkType = type
    }

    /**
     * The type is read on each call, so setWalkType takes effect for the next clip.
     */
    override fun clip() = "walk/$walkType"
}
