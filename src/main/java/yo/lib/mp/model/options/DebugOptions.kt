package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

object DebugOptions {
    fun isDebugMode(): Boolean = YoModel.options.root["debugMode"]?.jsonPrimitive?.booleanOrNull ?: false

    fun setDebugMode(value: Boolean) {
        YoModel.options.root["debugMode"] = JsonPrimitive(value)
        YoModel.options.apply()
    }
}
