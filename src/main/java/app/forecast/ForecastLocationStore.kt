package app.forecast

import locale.Strings
import location.LocationInfo
import location.LocationInfos
import weather.WeatherProviders

/**
 * The weather settings of one location: the one set, else the one that the screen's opener gave.
 */
class ForecastLocationStore {
    private var currentId: String? = null

    fun setCurrent(locationId: String) {
        currentId = locationId
    }

    /**
     * Null where no location was set and the opener gave none.
     */
    fun getCurrent(): LocationInfo? = LocationInfos.get(currentId ?: openedLocationId)

    fun clear() {
        // Afterwards getCurrent falls back to openedLocationId.
        currentId = null
    }

    fun get(requestId: String): String? = getCurrent()?.getProviderId(requestId)

    fun set(providerId: String?, forecast: Boolean) {
        // Throws without a current location; the flag picks the "forecast" or "current" key.
        WeatherProviders.setLocationValue(checkNotNull(getCurrent()).id, if (forecast) "forecast" else "current", providerId)
    }

    fun reset(requestId: String) {
        WeatherProviders.setLocationValue(checkNotNull(getCurrent()).id, requestId, null)
    }

    fun describe(): String {
        // No forecast provider shows "Default"; an id with no known name shows as the id.
        val id = get("forecast") ?: return Strings.localize("Default")
        return WeatherProviders.getProviderName(id) ?: id
    }

    companion object {
        /**
         * The location of the weather settings screen that opens next; its opener sets it.
         */
        var openedLocationId: String? = null
    }
}
