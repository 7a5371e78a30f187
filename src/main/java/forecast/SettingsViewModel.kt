/*
 * Builds the provider and station lists for one location and keeps the user's choice in
 * WeatherProviders' per-location values: "current" holds a provider id, "station" a station id,
 * and "hiddenStations" and "favoriteStations" hold comma-joined ids. Setting launchParams runs
 * load, and this must come before any other call, since every other method reads the location.
 * Each change writes those values, recomputes the selection flags and then notifies the screen
 * through the callbacks it registered, mostly onRefresh. Station picking goes out as a map request
 * with code 11 and comes back through onHostResult.
 */
package forecast

import androidx.lifecycle.MutableLiveData
import app.forecast.HeaderItem
import app.forecast.ItemType
import app.forecast.ListItem
import app.forecast.ProviderItem
import app.forecast.StationItem
import launch.LaunchParams
import locale.Strings
import location.LocationInfo
import location.LocationInfos
import rs.lib.mp.ui.ViewModel
import screen.ActivityResult
import screen.LoadingState
import screen.MapRequest
import ui.AlertData
import weather.WeatherProviders
import yo.lib.mp.model.YoModel

/**
 * Where a location's current weather comes from: a provider, or a station near it that the weather server knows.
 * The location is the one of "extra_location_id", else the selected one.
 */
class SettingsViewModel : ViewModel() {
    val titleLiveData = MutableLiveData<String>()
    val providerHeader = HeaderItem(Strings.localize("Weather service"), "providers")
    val stationHeader = HeaderItem(Strings.localize("Weather stations"), "stations")
    val addStationItem = ListItem(ItemType.TYPE_ADD_STATION)
    val providerItems = ArrayList<ProviderItem>()
    val stationItems = ArrayList<StationItem>()
    var state = LoadingState.PROGRESS
        private set
    var onStateChanged: ((AlertData) -> Unit)? = null
    private var onRefresh: (() -> Unit)? = null
    private var onRemoveItem: ((ListItem) -> Unit)? = null
    private var onMessage: ((String) -> Unit)? = null
    private var onUrl: ((String) -> Unit)? = null
    private var onStationAction: ((MapRequest) -> Unit)? = null
    private var onItemSelected: ((ListItem) -> Unit)? = null
    private var onRequestLocation: (() -> Unit)? = null
    private var onPermissionResult: ((AlertData) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    /**
     * The station awaiting confirmation between onRemoveProvider and either confirmRemoval or
     * cancelRemoval.
     */
    private var pendingRemoval: StationItem? = null
    private lateinit var location: LocationInfo

    /**
     * Every assignment, null included, rebuilds both lists from scratch.
     */
    var launchParams: LaunchParams? = null
        set(value) {
            field = value
            load()
        }

    fun setOnRefresh(callback: () -> Unit) { onRefresh = callback }
    fun setOnRemoveItem(callback: (ListItem) -> Unit) { onRemoveItem = callback }
    fun setOnMessage(callback: (String) -> Unit) { onMessage = callback }
    fun setOnUrl(callback: (String) -> Unit) { onUrl = callback }
    fun setOnStationAction(callback: (MapRequest) -> Unit) { onStationAction = callback }
    fun setOnItemSelected(callback: (ListItem) -> Unit) { onItemSelected = callback }
    fun setOnRequestLocation(callback: () -> Unit) { onRequestLocation = callback }
    fun setOnPermissionResult(callback: (AlertData) -> Unit) { onPermissionResult = callback }
    fun setOnFinish(callback: () -> Unit) { onFinish = callback }

    private fun load() {
        // Falls back from the launch extra to the selected location, then to the home one.
        val id = launchParams?.getString("extra_location_id")
            ?: YoModel.locationManager.findSelectedLocationId() ?: LocationInfos.getHomeId()
        // Throws IllegalStateException when no info exists for that id.
        location = checkNotNull(LocationInfos.get(id))
        titleLiveData.value = Strings.localize("Current weather") + " - " + location.name
        providerItems.clear()
        // "Default" comes first, followed by each known provider; a provider without a name is
        // shown by its id.
        for (providerId in listOf("default") + WeatherProviders.providerIds) {
            val name = if (providerId == "default") Strings.localize("Default") else WeatherProviders.getProviderName(providerId) ?: providerId
            providerItems.add(ProviderItem(providerId, name, null))
        }
        stationItems.clear()
        val stations = location.getStations()
        val hidden = getList("hiddenStations")
        val favorites = getList("favoriteStations")
        // Hidden stations are left out entirely, and the rest carry their distance and favourite
        // mark.
        for (station in stations) {
            if (station.id in hidden) continue
            val item = StationItem(station.id, station.name, station.providerId, station)
            item.distance = station.distance
            item.favorite = station.id in favorites
            stationItems.add(item)
        }
        // ERROR only when the location has no stations at all; if every station is hidden, the
        // list is empty but the state is SUCCESS.
        state = if (stations.isEmpty()) LoadingState.ERROR else LoadingState.SUCCESS
        updateSelection()
    }

    /**
     * Reads a comma-joined id list, so a missing value gives an empty list and "a,b" gives [a, b].
     */
    private fun getList(key: String): List<String> = WeatherProviders.getLocationValue(location.id, key)?.split(",") ?: emptyList()

    private fun setList(key: String, list: List<String>) {
        // An empty list is stored as null, so reading it back never yields a single empty id.
        WeatherProviders.setLocationValue(location.id, key, list.joinToString(",").ifEmpty { null })
    }

    private fun updateSelection() {
        // A stored station outranks the provider: with station "s1" set, no provider item is
        // selected; without one, the "current" provider is selected, or "default" when that is
        // unset.
        val stationId = location.getProviderId("station")
        val providerId = if (stationId == null) location.getProviderId("current") ?: "default" else null
        for (item in providerItems) item.setSelected(item.id == providerId)
        for (item in stationItems) item.setSelected(item.id == stationId)
    }

    fun selectProvider(item: ProviderItem) {
        // Clearing the station first is what lets the provider show as selected.
        WeatherProviders.setLocationValue(location.id, "station", null)
        WeatherProviders.setLocationValue(location.id, "current", item.id)
        select(item)
    }

    fun selectStation(item: StationItem) {
        // The station's own provider becomes the current one alongside it.
        WeatherProviders.setLocationValue(location.id, "current", item.providerId)
        WeatherProviders.setLocationValue(location.id, "station", item.id)
        select(item)
    }

    private fun select(item: ListItem) {
        // Flags are updated before the callbacks run, so the screen redraws the new selection.
        updateSelection()
        onItemSelected?.invoke(item)
        onRefresh?.invoke()
    }

    fun openStation(item: StationItem) {
        val params = createMapParams()
        params.putString("stationId", item.id)
        // Code 11 is the only one onHostResult accepts.
        onStationAction?.invoke(MapRequest(11, params))
    }

    fun onAddStation() {
        onStationAction?.invoke(MapRequest(11, createMapParams()))
    }

    private fun createMapParams(): LaunchParams {
        val params = LaunchParams()
        params.putString("extra_location_id", location.id)
        return params
    }

    fun toggleStation(item: StationItem) {
        item.favorite = !item.favorite
        // The id is dropped first, so adding it again never duplicates it.
        val favorites = getList("favoriteStations").filter { it != item.id }
        setList("favoriteStations", if (item.favorite) favorites + item.id else favorites)
        onRefresh?.invoke()
    }

    /**
     * Asks before the selected station is removed from the list.
     */
    fun onRemoveProvider() {
        // Nothing happens unless a station is selected.
        val item = stationItems.find { it.isSelected } ?: return
        pendingRemoval = item
        onMessage?.invoke(Strings.localizeFormat("Remove \"{0}\"?", item.name))
    }

    fun confirmRemoval() {
        val item = pendingRemoval ?: return
        pendingRemoval = null
        // Clearing both values makes the selection fall back to "default".
        setList("hiddenStations", getList("hiddenStations") + item.id)
        WeatherProviders.setLocationValue(location.id, "station", null)
        WeatherProviders.setLocationValue(location.id, "current", null)
        stationItems.remove(item)
        onRemoveItem?.invoke(item)
        updateSelection()
        onRefresh?.invoke()
    }

    fun cancelRemoval() {
        // Nothing has been written yet, so forgetting the item is enough.
        pendingRemoval = null
    }

    fun onLocationChanged() {
        load()
        onRefresh?.invoke()
    }

    /**
     * The station picked on the map (request 11) shows again and becomes the source.
     */
    fun onHostResult(result: ActivityResult) {
        val stationId = result.params?.getString("stationId")
        // Other requests, and results without a station id, change nothing.
        if (result.requestCode != 11 || stationId == null) return
        // Unhiding before load lets the station appear in the rebuilt list; if the location lacks
        // it, nothing gets selected.
        setList("hiddenStations", getList("hiddenStations").filter { it != stationId })
        load()
        stationItems.find { it.id == stationId }?.let { selectStation(it) }
    }

    /**
     * Never consumes the back press.
     */
    fun handleBackPressed(): Boolean = false
}
