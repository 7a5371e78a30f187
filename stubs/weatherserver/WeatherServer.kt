package weatherserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import runtime.AppContext
import yo.app.R

/**
 * Stand-in for the app's weather server, which is not here: it answers from a plain data file of weather and
 * stations per location (res/raw/weather.json). The answer names the provider that was asked for.
 */
object WeatherServer {
    private val data: JsonObject by lazy {
        val text = AppContext.instance.context.resources.openRawResource(R.raw.weather).bufferedReader().use { it.readText() }
        Json.parseToJsonElement(text) as JsonObject
    }

    /**
     * requestId is "current" or "forecast"; null where the file has no such weather for the location.
     */
    fun request(locationId: String, requestId: String, providerId: String): JsonObject? {
        val weather = (data[locationId] as? JsonObject)?.get(requestId) as? JsonObject ?: return null
        return JsonObject(weather + ("provider" to JsonPrimitive(providerId)))
    }

    fun stations(locationId: String): JsonArray = (data[locationId] as? JsonObject)?.get("stations") as? JsonArray ?: JsonArray(emptyList())
}
