package yo.lib.mp.model.options

import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

object SoundOptions {
    /**
     * From 0 (off) to 1.
     */
    val volume: Float
        get() = YoModel.options.root["soundVolume"]?.jsonPrimitive?.floatOrNull ?: 0.5f
}
