package weather

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The current weather of a location as the weather server gave it; the selected location's when no id is set.
 */
class CurrentWeather(var locationId: String? = null) {
    var isLoaded = false
    var json: JsonObject? = null

    /**
     * Null until the json is loaded, or when the field is missing or isn't a number.
     */
    val temperature: Float?
        get() = json?.get("temperature")?.jsonPrimitive?.floatOrNull

    val sky: String?
        get() = json?.get("sky")?.jsonPrimitive?.content
}
