package location

import weather.CurrentWeather
import weather.WeatherLoad
import weather.WeatherProviders
import weatherserver.WeatherServer

/**
 * What the app knows of a place.
 */
class LocationInfo(
    val id: String,
    val name: String,
    val hasRadar: Boolean,
    val weatherStation: String? = null,
    val country: String? = null,
) {
    val currentWeather: CurrentWeather?
        get() {
            val weather = CurrentWeather(id)
            weather.json = WeatherLoad.load(id, "current") ?: return null
            return weather
        }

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
        return getStations().find { it.id == stationId }
    }

    fun getProviderId(requestId: String): String? = WeatherProviders.getLocationValue(id, requestId)
}
