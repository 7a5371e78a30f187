/*
 * Builds a StationInfo from one JSON object in the weather server's station list. fromJson reads
 * the four constructor values first and then sets the two flags, because the flags are private
 * fields and not constructor parameters.
 */
package location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * A weather station near a location, as the weather server lists it.
 */
class StationInfo(val id: String, val name: String, val providerId: String, val distance: Float) {
    private var available = true
    private var hidden = false

    fun isAvailable(): Boolean = available

    fun isHidden(): Boolean = hidden

    companion object {
        fun fromJson(element: JsonElement): StationInfo {
            // The cast throws ClassCastException when the element is not a JSON object.
            val json = element as JsonObject
            // id, name and provider use !!, so a missing key throws. A missing or non-numeric
            // distance becomes Float.NaN instead.
            val info = StationInfo(
                json["id"]!!.jsonPrimitive.content, json["name"]!!.jsonPrimitive.content,
                json["provider"]!!.jsonPrimitive.content, json["distance"]?.jsonPrimitive?.floatOrNull ?: Float.NaN,
            )
            // A missing or non-boolean value leaves the station available and not hidden, which
            // matches the field defaults.
            info.available = json["available"]?.jsonPrimitive?.booleanOrNull ?: true
            info.hidden = json["hidden"]?.jsonPrimitive?.booleanOrNull ?: false
            return info
        }
    }
}
