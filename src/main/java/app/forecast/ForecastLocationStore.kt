package app.forecast

import locale.Strings
import location.LocationInfo
import location.LocationInfos
import weather.WeatherProviders
import yo.lib.mp.model.YoModel

/**
 * The weather settings of one location: the one set, else the selected location.
 */
class ForecastLocationStore {
    private var currentId: String? = null

    fun setCurrent(locationId: String) {
        currentId = locationId
    }

    fun getCurrent(): LocationInfo? {
        val id = currentId ?: YoModel.locationManager.findSelectedLocationId() ?: LocationInfos.getHomeId()
        return LocationInfos.get(id)
    }

    fun clear() {
        currentId = null
    }

    fun get(requestId: String): String? = getCurrent()?.getProviderId(requestId)

    fun set(providerId: String?, forecast: Boolean) {
        WeatherProviders.setLocationValue(checkNotNull(getCurrent()).id, if (forecast) "forecast" else "current", providerId)
    }

    fun reset(requestId: String) {
        WeatherProviders.setLocationValue(checkNotNull(getCurrent()).id, requestId, null)
    }

    fun describe(): String {
        val id = get("forecast") ?: return Strings.localize("Default")
        return WeatherProviders.getProviderName(id) ?: id
    }
}
