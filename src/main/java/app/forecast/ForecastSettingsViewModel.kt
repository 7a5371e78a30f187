/*
 * Backs the forecast weather-provider picker. readArguments runs first: when the launch params
 * carry a location id it works on that one location, and otherwise it works on the global forecast
 * setting; in both cases it sets the title and the initial selection. onItemSelected records each
 * pick. applyChanges then does one of three things: it stores the pick on the location, it hands
 * an AlertData to onConfirm, or it saves the provider globally. resetAndApply and
 * applyKeepingLocation save with or without resetting the location's forecast setting, then fire
 * onChangesApplied. Provider rows come from buildProviderItems, which adds "nws" only when the
 * selected location is in the USA.
 */
package app.forecast

import config.BuildFlags
import locale.Strings
import location.LocationInfo
import location.LocationInfoCache
import launch.LaunchParams
import rs.core.event.ObservableValue
import rs.core.log
import rs.core.p
import rs.lib.mp.ui.ViewModel
import ui.AlertData
import weather.WeatherProviders
import yo.lib.mp.model.YoModel

class ForecastSettingsViewModel : ViewModel() {
    @JvmField
    val title = ObservableValue<String>("")

    private val serviceName = Strings.localize("Weather service")
    /**
     * Lazy, so the list is built from _items once, on first read; later onItemSelected calls
     * change selectedProviderId but not the selected flags already set on these items.
     */
    val items: List<ProviderItem> by lazy { this._items }
    /**
     * The literal "default" matches the first id that getProviderIds always puts in its list.
     */
    private var selectedProviderId: String? = "default"
    private val locationStore = ForecastLocationStore()
    /**
     * Becomes true only when onItemSelected gets an id that differs from the current one, and it
     * is never set back to false; applyChanges returns at once while it is false.
     */
    private var selectionChanged = false

    @JvmField
    var onConfirm: ((AlertData) -> Unit)? = null

    @JvmField
    var onChangesApplied: (() -> Unit)? = null
    /**
     * Set by readArguments when a location id was passed; it makes applyChanges write the choice
     * to that location instead of the global setting.
     */
    private var hasLocationExtra = false

    /**
     * Builds a fresh list on every read. If the selected location id can't be resolved, includeNws
     * is false. The item whose id equals selectedProviderId is marked selected.
     */
    private val _items: MutableList<ProviderItem>
        get() {
            val list = mutableListOf<ProviderItem>()
            val locationManager = YoModel.locationManager
            val includeNws =
                locationManager.resolveId(locationManager.getSelectedId())?.let {
                    LocationInfoCache.get(
                        it,
                    ).isUsa()
                } ?: false
            val items = buildProviderItems(includeNws)
            for (info in items) {
                val item = ProviderItem(info.id, info.name, info.note?.toString())
                item.setHandler(ProviderItemHandler())
                item.setSelected(selectedProviderId == info.id)
                list.add(item)
            }
            return list
        }

    override fun onDispose() {
        this.onConfirm = null
        this.onChangesApplied = null
    }

    /**
     * Uses the default forecast provider only when selectedProviderId is null, and returns an
     * empty string when no name is known for the id.
     */
    private fun getSelectedProviderName(): String {
        val selectedProviderId = selectedProviderId
        val id = if (selectedProviderId != null) selectedProviderId else WeatherProviders.getDefaultProviderId("forecast")
        val name = WeatherProviders.getProviderName(id)
        if (name != null) {
            return name
        }
        return ""
    }

    /**
     * The message names the chosen provider and the current location; nothing is saved here, since
     * saving waits for resetAndApply or applyKeepingLocation.
     */
    private fun showUseLocationDialog() {
        val alert = AlertData()
        val name = getSelectedProviderName()
        val location = locationStore.getCurrent()
        alert.message = Strings.localizeFormat(
            "Do you want to use \"{0}\" for \"{1}\"?",
            name,
            location?.name,
        )
        this.onConfirm?.invoke(alert)
    }

    /**
     * With resetLocationSettings true, the location store's forecast entry is reset before the
     * global "forecast" provider id is written.
     */
    private fun saveSettings(resetLocationSettings: Boolean) {
        log(
            "ForecastSettingsViewModel",
            "applyChanges: resetLocationSettings=" + resetLocationSettings,
        )
        if (resetLocationSettings) {
            locationStore.reset("forecast")
        }
        WeatherProviders.setProviderId("forecast", selectedProviderId)
    }

    /**
     * Returns true only when a confirmation was requested through onConfirm; every other path
     * returns false. Example: in global mode with a stored "forecast" entry, the dialog is shown
     * and true comes back; with no stored entry the provider is saved globally and false comes
     * back.
     */
    fun applyChanges(): Boolean {
        p("applyChanges(), selectionChanged=" + this.selectionChanged)
        if (!this.selectionChanged) {
            return false
        }
        if (this.hasLocationExtra) {
            // Location mode changes only the current location and leaves the global provider
            // alone.
            locationStore.set(this.selectedProviderId, true)
            this.onChangesApplied?.invoke()
        } else if (locationStore.get("forecast") != null) {
            showUseLocationDialog()
            return true
        } else {
            saveSettings(false)
        }
        return false
    }

    fun tryApplyChanges(): Boolean = applyChanges()

    fun resetAndApply() {
        saveSettings(true)
        this.onChangesApplied?.invoke()
    }

    fun applyKeepingLocation() {
        saveSettings(false)
        this.onChangesApplied?.invoke()
    }

    /**
     * Picking the current id again leaves selectionChanged as it is, and switching back to the
     * original provider doesn't clear it.
     */
    fun onItemSelected(item: ProviderItem) {
        log("ForecastSettingsViewModel", "onItemSelected() " + item.id)
        val providerId = item.id
        if (this.selectedProviderId != providerId) {
            this.selectionChanged = true
        }
        this.selectedProviderId = providerId
    }

    /**
     * Throws IllegalStateException when the store has no current location, for example after
     * readArguments ran without a location id and cleared the store.
     */
    fun getCurrentLocation(): LocationInfo = checkNotNull(locationStore.getCurrent())

    fun readArguments(params: LaunchParams?) {
        if (params != null && params.has("extra_location_id")) {
            // A null value returns early, leaving the title and the selection unchanged.
            val locationId = params.getString("extra_location_id") ?: return
            locationStore.setCurrent(locationId)
            title.setValue(
                Strings.localize("Weather forecast") + " - " +
                    this.getCurrentLocation().name,
            )
            // Starts from the location's own forecast provider, or "default" when it has none.
            this.selectedProviderId = locationStore.get("forecast") ?: "default"
            this.hasLocationExtra = true
            return
        }
        // Global mode: the location store is cleared and the selection comes from the saved global
        // forecast provider.
        locationStore.clear()
        title.setValue(Strings.localize("Weather forecast"))
        this.selectedProviderId = WeatherProviders.getSelectedProviderId("forecast") ?: "default"
    }

    companion object {
        /**
         * The order is "default", then the configured ids (the alternative list when the build
         * flag is on), then "nws" last when asked for. Two configured ids with includeNws give
         * four entries.
         */
        fun getProviderIds(includeNws: Boolean): List<String> {
            val weatherProviders =
                (if (BuildFlags.useAlternativeProviders) WeatherProviders.alternativeProviderIds else WeatherProviders.providerIds)
            val list =
                mutableListOf<String>("default")
            val indices = weatherProviders.indices
            for (i in indices) {
                list.add(weatherProviders[i])
            }
            if (includeNws) {
                list.add("nws")
            }
            return list
        }

        /**
         * Gives one ProviderInfo per id, in the same order. An unknown name becomes an empty
         * string, and one specific id gets a fixed note.
         */
        fun buildProviderItems(includeNws: Boolean): MutableList<ProviderInfo> {
            val ids: List<String> = getProviderIds(includeNws)
            val items = ArrayList<ProviderInfo>(ids.size)
            for (index in ids.indices) {
                val id = ids[index]
                val name = WeatherProviders.getProviderName(id) ?: ""
                val item = ProviderInfo()
                if ("foreca-nowcasting" == id) {
                    item.note = "By Foreca"
                }
                item.id = id
                item.name = name
                // The first entry stands for the default provider
                if (index == 0) {
                    item.name = Strings.localize("Default")
                }
                items.add(item)
            }
            return items
        }
    }
}
