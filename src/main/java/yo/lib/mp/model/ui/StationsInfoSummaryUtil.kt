package yo.lib.mp.model.ui

import location.StationInfo
import weather.WeatherProviders

object StationsInfoSummaryUtil {
    fun buildStationSummary(station: StationInfo): String =
        station.name + " (" + (WeatherProviders.getProviderName(station.providerId) ?: station.providerId) + ")"
}
