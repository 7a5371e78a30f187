package alarm

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * The user's alarm clocks, by id, as the options keep them.
 */
object Alarms {
    class Alarm(val isEnabled: Boolean)

    fun getAlarms(): Map<String, Alarm> {
        val json = YoModel.options.root["alarms"] as? JsonObject ?: return emptyMap()
        /**
         * An alarm without a boolean "enabled" counts as disabled; a value that is not an object
         * throws.
         */
        return json.mapValues { Alarm((it.value as JsonObject)["enabled"]?.jsonPrimitive?.booleanOrNull ?: false) }
    }
}
