/*
 * start fills every row from the selected location and the options. If that location has no
 * current weather, start queues a retry and asks errorRequest to offer it; confirmDialogYes runs
 * the retry and confirmDialogNo drops it. A switch change is written to the options, applied, and
 * then every row is rebuilt. stop clears both request callbacks; after that, start still queues a
 * retry but asks no one about it.
 */
package settings

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import locale.Strings
import location.LocationInfo
import location.LocationInfos
import rs.core.event.ObservableValue
import rs.lib.mp.ui.ViewModel
import state.NavigationEvent
import state.SwitchState
import ui.ServiceInfo
import weather.WeatherLoad
import weather.WeatherProviders
import yo.lib.mp.model.YoModel

/**
 * The weather settings of the selected location: the providers that serve it, the display switches, the report
 * button. Property ids 0 current provider, 1 forecast provider, 5 location; switch ids 2 to 4.
 */
class WeatherSettingsViewModel : ViewModel() {
    class Request(val message: String)

    val currentProvider = ObservableValue(PropertyItem(0, "", ""))
    val forecastProvider = ObservableValue(PropertyItem(1, "", ""))
    val locationProvider = ObservableValue(PropertyItem(5, "", ""))
    val waterTemperatureSwitch = ObservableValue(SwitchState(2, "", false))
    val uvIndexSwitch = ObservableValue(SwitchState(3, "", false))
    val rainChanceSwitch = ObservableValue(SwitchState(4, "", false))
    val navigationEvents = ObservableValue(NavigationEvent(0))
    val reportState = ObservableValue(ServiceInfo(false))
    var confirmRequest: ((Request) -> Unit)? = null
    var errorRequest: ((Request) -> Unit)? = null
    private var pendingAction: (() -> Unit)? = null

    /**
     * Falls back to the home location when none is selected; checkNotNull throws if the id has no
     * info.
     */
    val location: LocationInfo
        get() = checkNotNull(LocationInfos.get(YoModel.locationManager.findSelectedLocationId() ?: LocationInfos.getHomeId()))

    fun start() {
        update()
        reportState.value = ServiceInfo(true, Strings.localize("Report weather"))
        // The queued retry clears the weather cache and rebuilds the rows; it runs only when
        // confirmDialogYes is called.
        if (location.currentWeather == null) {
            pendingAction = { WeatherLoad.cache.clear(); update() }
            errorRequest?.invoke(Request(Strings.localize("Weather update failed. Retry?")))
        }
    }

    fun stop() {
        confirmRequest = null
        errorRequest = null
    }

    private fun update() {
        val id = location.id
        // PropertyItem is a plain class, so it is compared by identity; each update sets a new
        // value, and its listeners fire every time.
        currentProvider.value = PropertyItem(0, Strings.localize("Current weather"), providerName(id, "current"))
        forecastProvider.value = PropertyItem(1, Strings.localize("Weather forecast"), providerName(id, "forecast"))
        locationProvider.value = PropertyItem(5, Strings.localize("Location"), location.name)
        waterTemperatureSwitch.value = SwitchState(2, Strings.localize("Water temperature"), getSwitch("showWaterTemperature"))
        uvIndexSwitch.value = SwitchState(3, Strings.localize("UV index"), getSwitch("showUvIndex"))
        rainChanceSwitch.value = SwitchState(4, Strings.localize("Chance of rain"), getSwitch("showRainChance"))
    }

    private fun providerName(locationId: String, requestId: String): String {
        val id = WeatherProviders.getProviderId(locationId, requestId)
        // Shows the provider's name when one is known, otherwise its raw id.
        return WeatherProviders.getProviderName(id) ?: id
    }

    /**
     * Any id other than 2 or 3 maps to the rain-chance key.
     */
    private fun switchKey(id: Int): String = when (id) {
        2 -> "showWaterTemperature"
        3 -> "showUvIndex"
        else -> "showRainChance"
    }

    /**
     * A missing key or a non-boolean value reads as on.
     */
    private fun getSwitch(key: String): Boolean = YoModel.options.root[key]?.jsonPrimitive?.booleanOrNull ?: true

    fun setSwitchValue(isChecked: Boolean, state: SwitchState) {
        // Only the state's id is used here; the new setting comes from isChecked.
        YoModel.options.root[switchKey(state.id)] = JsonPrimitive(isChecked)
        YoModel.options.apply()
        update()
    }

    fun onPropertyClick(id: Int) {
        // Property 0 opens screen 1, property 1 opens screen 2, and any other id, location's 5
        // included, opens screen 3.
        navigationEvents.value = NavigationEvent(
            when (id) {
                0 -> 1
                1 -> 2
                else -> 3
            },
        )
    }

    /**
     * A screen this one opened has closed: what it changed shows.
     */
    fun onResult(requestCode: Int) {
        // The request code is not used; every result rebuilds all rows.
        update()
    }

    fun confirmDialogYes() {
        // Clearing the action after the call means a queued action runs at most once.
        pendingAction?.invoke()
        pendingAction = null
    }

    fun confirmDialogNo() {
        pendingAction = null
    }

    fun confirmFirst() = confirmDialogYes()

    fun declineFirst() = confirmDialogNo()
}
