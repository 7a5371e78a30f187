package weather

import kotlinx.serialization.json.JsonObject
import rs.core.task.Task2
import weatherserver.WeatherServer
import yo.lib.mp.model.YoModel

object WeatherLoad {
    /**
     * The last weather the server gave, by location id and request ("current" or "forecast").
     */
    val cache = HashMap<String, JsonObject>()

    fun load(locationId: String, requestId: String): JsonObject? {
        cache[key(locationId, requestId)]?.let { return it }
        // A failed request returns null and caches nothing, so the next load asks the server
        // again.
        val json = WeatherServer.request(locationId, requestId, WeatherProviders.getProviderId(locationId, requestId)) ?: return null
        store(locationId, requestId, json)
        return json
    }

    /**
     * Asks the server again.
     */
    fun reload(locationId: String, requestId: String): JsonObject? {
        // Dropping the cached entry first makes load go to the server.
        cache.remove(key(locationId, requestId))
        return load(locationId, requestId)
    }

    fun store(locationId: String, requestId: String, json: JsonObject) {
        cache[key(locationId, requestId)] = json
    }

    /**
     * For example, location 7 with the forecast request gives the key "7/forecast".
     */
    private fun key(locationId: String, requestId: String) = "$locationId/$requestId"

    /**
     * Reads the last downloaded current weather from the cache.
     */
    class LoadTask(val weather: CurrentWeather) : Task2() {
        override fun doStart() {
            val id = weather.locationId ?: YoModel.locationManager.findSelectedLocationId()
            weather.json = id?.let { load(it, "current") }
            weather.isLoaded = true
            done()
        }
    }
}
