/*
 * Builds a two-entry summary for one location: current weather and forecast. The constructor
 * clears locationStore, so the store must report a current location before onLocationChanged,
 * refreshItems or openItem runs. All three call getCurrentLocation, which throws otherwise.
 * openItem sends a request carrying the location id to onActivityOpen, which must be assigned
 * first.
 */
package app.forecast

import locale.Strings
import location.LocationInfo
import location.StationInfo
import launch.LaunchParams
import rs.core.event.ObservableValue
import rs.lib.mp.ui.ViewModel
import screen.OpenActivityRequest
import weather.WeatherProviders
import yo.lib.mp.model.ui.StationsInfoSummaryUtil

class LocationSettingsViewModel : ViewModel() {
    /**
     * lateinit, so openItem throws if it runs before this is assigned.
     */
    lateinit var onActivityOpen: (OpenActivityRequest) -> Unit

    val summaryTitle = ObservableValue<List<SummaryItem>>(
        emptyList(),
    )
    val appName = ObservableValue<String>("YoWindow")
    private val locationStore = ForecastLocationStore()

    init {
        locationStore.clear()
    }

    /**
     * The current-weather detail is the station summary when the location has a station. Without
     * one it is the name of the location's "current" provider, falling back to the globally
     * resolved one. A null name becomes an empty string. The forecast detail comes from
     * locationStore.describe().
     */
    private fun buildItems() {
        val items = mutableListOf<SummaryItem>()
        val currentItem = SummaryItem(true, 0, Strings.localize("Current weather"))
        val currentForecastHolder = this.getCurrentLocation().getStation()
        var currentTabSummary: String?
        if (currentForecastHolder == null) {
            currentTabSummary = getCurrentLocation().getProviderId("current")
            currentTabSummary = WeatherProviders.getRequestProviderName("current", currentTabSummary ?: WeatherProviders.resolveProviderId("current"))
        } else {
            currentTabSummary = StationsInfoSummaryUtil.buildStationSummary(currentForecastHolder)
        }
        val currentDetailLocation = if (currentTabSummary != null) currentTabSummary else ""
        currentItem.detail = currentDetailLocation
        items.add(currentItem)

        val forecastItem = SummaryItem(true, 1, Strings.localize("Weather forecast"))
        forecastItem.detail = locationStore.describe()
        items.add(forecastItem)
        this.summaryTitle.setValue(items)
    }

    private fun disposeObservables() {
        this.summaryTitle.dispose()
        this.appName.dispose()
    }

    override fun onDispose() {
        disposeObservables()
    }

    fun getCurrentStation(): StationInfo? {
        return this.getCurrentLocation().getStation()
    }

    private fun getCurrentLocation(): LocationInfo {
        return checkNotNull(locationStore.getCurrent())
    }

    fun refreshItems() {
        buildItems()
    }

    /**
     * Index 0 opens screen 1 and index 1 opens screen 2; any other index throws
     * IllegalArgumentException before anything is sent.
     */
    fun openItem(index: Int) {
        val screen: Int
        when (index) {
            0 -> screen = 1
            1 -> screen = 2
            else -> throw IllegalArgumentException("Unknown item $index")
        }
        val activityParams = LaunchParams()
        activityParams.putString("extra_location_id", getCurrentLocation().id)
        val data = OpenActivityRequest(screen, activityParams)
        onActivityOpen(data)
    }

    fun onLocationChanged() {
        appName.setValue(getCurrentLocation().name)
        buildItems()
    }

    /**
     * Disposes the same observables that onDispose does.
     */
    fun release() {
        disposeObservables()
    }

    companion object
}
