package location

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import weather.CurrentWeather
import weather.WeatherLoad
import weather.WeatherProviders
import weatherserver.WeatherServer
import yo.lib.mp.model.YoModel

/**
 * What the app knows of a place; the user's changes (name, season) are kept in the options by [apply].
 */
class LocationInfo(
    val id: String,
    var name: String,
    val hasRadar: Boolean,
    val weatherStation: String? = null,
    val country: String? = null,
) {
    /**
     * Saved by apply(); a null is written as a JSON null.
     */
    var seasonId: String? = null

    /**
     * The landscape of the place, as the landscape manager keeps it.
     */
    var landscapeId: String
        get() = YoModel.landscapeManager.resolveLandscapeIdForLocationId(id)
        set(value) = YoModel.landscapeManager.selectLandscape(id, value)

    /**
     * The country is upper-cased, e.g. "Paris, FR"; without a country only the name is shown.
     */
    fun formatTitle(): String = listOfNotNull(name, country?.uppercase()).joinToString(", ")

    fun formatShortTitle(): String = name

    fun apply() {
        // The stored entries are copied, so other places stay as they were and this id's entry is
        // replaced whole.
        val map = LinkedHashMap(YoModel.options.root["locations"] as? JsonObject ?: emptyMap())
        map[id] = JsonObject(mapOf("name" to JsonPrimitive(name), "country" to JsonPrimitive(country), "seasonId" to JsonPrimitive(seasonId)))
        YoModel.options.root["locations"] = JsonObject(map)
        // Saves the options, so the change persists rather than only being staged.
        YoModel.options.apply()
    }

    val currentWeather: CurrentWeather?
        get() {
            val weather = CurrentWeather(id)
            // With no loaded current weather this gives null, not an empty weather object.
            weather.json = WeatherLoad.load(id, "current") ?: return null
            return weather
        }

    /**
     * Matches only the lowercase code; "US" doesn't match.
     */
    fun isUsa(): Boolean = country == "us"

    /**
     * The stations the weather server knows near the place.
     */
    fun getStations(): List<StationInfo> = WeatherServer.stations(id).map { StationInfo.fromJson(it) }

    /**
     * The station the current weather comes from, where the user chose one.
     */
    fun getStation(): StationInfo? {
        val stationId = WeatherProviders.getLocationValue(id, "station") ?: return null
        // A chosen station the server no longer lists gives null.
        return getStations().find { it.id == stationId }
    }

    fun getProviderId(requestId: String): String? = WeatherProviders.getLocationValue(id, requestId)
}
