package weather

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * The forecast of a location as the weather server gave it; the selected location's when no id is set.
 */
class ForecastWeather(var locationId: String? = null) {
    var isLoaded = false
    /**
     * Intervals are read from intervals.interval. A missing level gives an empty list, and an
     * element that isn't an object throws.
     */
    var json: JsonObject? = null

    /**
     * The forecast's intervals (start, finish, temperature, sky), the earliest first.
     */
    val intervals: List<JsonObject>
        get() = ((json?.get("intervals") as? JsonObject)?.get("interval") as? JsonArray)?.map { it as JsonObject } ?: emptyList()
}
