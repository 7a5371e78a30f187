package yo.location.ui.mp.search

import geoserver.GeoServer
import kotlinx.serialization.json.jsonPrimitive
import launch.LaunchParams
import locale.Strings
import location.LocationInfos
import rs.core.event.ChangeEvent
import rs.core.event.ObservableValue
import rs.core.event.Signal
import rs.lib.mp.ui.ViewModel
import sr.ActionEvent
import tm.DateFormatPresenter
import yo.lib.mp.model.YoModel

/**
 * The location search: the user's places, the latest first, or the geo server's answers to the query. A pick ends the
 * search with action [ACTION_DONE], whose params hold the result that LocationSearchFragment.parseResult reads.
 */
class LocationSearchViewModel : ViewModel() {
    enum class State { STATE_RECENT, STATE_RESULTS, STATE_NOTHING_FOUND, STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION }

    val items = ObservableValue<List<LocationListItem>>(ArrayList())
    val state = ObservableValue(State.STATE_RECENT)
    val progress = ObservableValue(0)
    val scrollPosition = Signal<Int>()
    val removedPosition = Signal<Int>()
    val visibleRange = Signal<Array<Int>>()
    val focus = FocusedItem.Observable()
    val editorHint = ObservableValue("")
    val suggestion = ObservableValue("")
    val cityFilter = ObservableValue("")
    val countryFilter = ObservableValue("")
    val searchText = ObservableValue("")
    val hideProgressRequest = ChangeEvent()
    val showKeyboardRequest = ChangeEvent()
    val hideKeyboardRequest = ChangeEvent()
    val taskRequest = ChangeEvent()
    val onKeyboardVisibilityChange = Signal<Boolean>()
    val onAction = Signal<ActionEvent>()
    val menuItems = Signal<List<String>>()
    private var onItemRemoved: ((Int, LocationListItem) -> Unit)? = null
    private var consumeBackPress = false
    private var pickerMode = false
    private var initialHomeSearch = false
    private var renamed = false
    private var query = ""

    fun setConsumeBackPress(value: Boolean) {
        consumeBackPress = value
    }

    fun setWindowInsetsAnimationEnabled(value: Boolean) {}

    fun setDateFormatPresenter(presenter: DateFormatPresenter) {}

    fun setInitialHomeSearch(value: Boolean) {
        initialHomeSearch = value
    }

    fun setPickerMode(value: Boolean) {
        pickerMode = value
    }

    fun setKeyboardVisible(value: Boolean) {
        onKeyboardVisibilityChange.dispatch(value)
    }

    fun setOnItemRemoved(callback: (Int, LocationListItem) -> Unit) {
        onItemRemoved = callback
    }

    fun start() {
        editorHint.value = Strings.translate("Search for a place")
        onQueryChange(query)
    }

    fun onResume() {}

    fun saveState(map: MutableMap<String, Any?>) {
        map["query"] = query
    }

    fun restoreState(map: Map<String, Any?>) {
        query = map["query"] as String? ?: ""
        searchText.value = query
    }

    fun onQueryChange(value: String) {
        query = value
        if (value.isBlank()) {
            items.value = recentItems()
            state.value = if (initialHomeSearch) State.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION else State.STATE_RECENT
            return
        }
        val found = GeoServer.search(value).map { LocationListItem(it["id"]!!.jsonPrimitive.content, it) }
        items.value = found
        state.value = if (found.isEmpty()) State.STATE_NOTHING_FOUND else State.STATE_RESULTS
    }

    private fun recentItems(): MutableList<LocationListItem> = YoModel.locationManager.recentIds.mapNotNull { id ->
        LocationInfos.get(id as String?)?.let { LocationListItem(id, null, it.formatTitle()) }
    }.toMutableList()

    fun handleBack(): Boolean {
        if (!consumeBackPress || query.isEmpty()) return false
        onClearClick()
        return true
    }

    fun onClearClick() {
        searchText.value = ""
        onQueryChange("")
    }

    fun onOutsideTouch() {
        finish(null)
    }

    fun onVoiceClick() {
        onAction.dispatch(ActionEvent(ACTION_VOICE))
    }

    /**
     * The home follows the device from now on.
     */
    fun onCurrentLocationClick() {
        YoModel.locationManager.enableGeoLocation(true)
        finish("#home")
    }

    fun selectLocation(item: LocationListItem) {
        val place = item.place
        val id = if (place != null) YoModel.locationManager.addLocation(place) else item.id
        YoModel.locationManager.recentIds = listOf(id) + YoModel.locationManager.recentIds.filter { it != id }
        finish(id)
    }

    private fun finish(locationId: String?) {
        hideKeyboardRequest.dispatch()
        val params = LaunchParams()
        params.putString("extra_location_id", locationId)
        params.map["exta_location_changed"] = locationId != null
        params.map["extra_location_renamed"] = renamed
        onAction.dispatch(ActionEvent(ACTION_DONE, null, params))
    }

    fun onItemClick(item: dn.ListItem) {
        if (item is LocationListItem) selectLocation(item)
    }

    /**
     * A place of the list opens its properties; the home's are those of "#home".
     */
    fun onItemActionClick(item: dn.ListItem) {
        val item = item as LocationListItem
        if (item.place != null) return
        val params = LaunchParams()
        params.putString("extra_location_id", if (item.id == YoModel.locationManager.findHomeId()) "#home" else item.id)
        onAction.dispatch(ActionEvent(ACTION_PROPERTIES, null, params))
    }

    fun onItemSecondaryClick(item: dn.ListItem) = onItemActionClick(item)

    fun onItemMenuOpen(item: LocationListItem) {
        menuItems.dispatch(listOf(Strings.translate("Properties"), Strings.translate("Delete")))
    }

    fun onItemMenuSelected(index: Int, item: LocationListItem) {
        if (index == 0) onItemActionClick(item) else removeItem(items.value.indexOf(item))
    }

    /**
     * Told by the properties screen; a new name shows in the list.
     */
    fun onPropertiesResult(nameChanged: Boolean) {
        renamed = renamed || nameChanged
        if (query.isEmpty()) items.value = recentItems()
    }

    fun toListIndex(position: Int): Int = position

    fun moveItem(from: Int, to: Int) {
        val list = items.value as MutableList<LocationListItem>
        list.add(to, list.removeAt(from))
        saveRecent(list)
    }

    fun removeItem(position: Int) {
        val list = items.value as? MutableList<LocationListItem> ?: return
        if (query.isNotEmpty() || position !in list.indices) return
        val item = list.removeAt(position)
        saveRecent(list)
        onItemRemoved?.invoke(position, item)
    }

    fun undoRemove(position: Int, item: LocationListItem) {
        val list = ArrayList(items.value)
        list.add(position.coerceAtMost(list.size), item)
        saveRecent(list)
        items.value = list
    }

    private fun saveRecent(list: List<LocationListItem>) {
        YoModel.locationManager.recentIds = list.map { it.id }
    }

    fun onTaskComplete() {}

    fun detach() {
        onItemRemoved = null
    }

    companion object {
        const val ACTION_DONE = 10
        const val ACTION_PROPERTIES = 12
        const val ACTION_VOICE = 14
    }
}
