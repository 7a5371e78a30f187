/*
 * Backs a location properties screen: onViewCreated takes LocationParams, resolves the location
 * ID, then fills the observable values the view listens to (title, toggle, home state, landscape
 * name, season, weather items, location field). User actions arrive through the on* handlers,
 * which change the LocationManager or the editable LocationInfo and refresh only the affected
 * observables, while requests to the view go out through the Signals. onViewCreated must run
 * before any other call, because params, _locationId and resolvedLocationId are lateinit. The
 * season choice is written back only in done(), on back press, which also dispatches a
 * LocationResult. Most branches switch between the home settings and the editable location,
 * depending on usesHomeSettings.
 */
package locationproperties

import bn.LocationResult
import config.BuildFlags
import fk.DefaultPermissions
import fk.Permission
import fk.PermissionCallback
import fk.PermissionsState
import fk.PermissionsSupport
import locale.Strings.localize
import state.AppState
import pa.PlatformFlags
import location.LocationInfo
import location.LocationInfos
import yo.lib.mp.model.location.LocationManager
import location.StationInfo
import rh.SeasonsCatalog
import rs.core.event.ObservableValue
import rs.core.event.Signal
import rs.core.event.createListener
import rs.core.p
import rs.core.task.TaskEvent
import rs.lib.mp.ui.ViewModel
import launch.LaunchParams
import ui.AlertData
import sr.ActionEvent
import sr.MessageData
import sr.PermissionRequest
import weather.WeatherProviders
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifestLoadTask
import yo.lib.mp.model.ui.StationsInfoSummaryUtil

class LocationPropertiesViewModel : ViewModel() {
    /**
     * Target location ID.
     */
    private lateinit var _locationId: String

    val locationId: String
        get() = _locationId

    /**
     * Starts as params.home and is set to true by onMakeHomeClick; it picks the title and toggle
     * visibility, and it gates result.changed, but usesHomeSettings reads params.home instead.
     */
    private var home: Boolean = false
    /**
     * Set by making this location home or by toggling geolocation; it is reported in the result
     * only when home is true.
     */
    private var changed: Boolean = false

    /**
     * An actual ID of location from the LocationInfoCollection.
     * I.e. for home location it is an ID of the selected current location.
     */
    lateinit var resolvedLocationId: String
        private set
    val resultEvent = Signal<LocationResult>()
    /**
     * Stays DefaultPermissions until setPermissions is called; it is consulted for the location
     * rationale and grant checks.
     */
    private var permissions: PermissionsState = DefaultPermissions()
    val title = ObservableValue("")
    val useCurrentLocation = ObservableValue(ToggleState())
    val homeState = ObservableValue(HomeModeState())
    val landscapeName = ObservableValue("")
    val seasonState = ObservableValue(SeasonState())
    val navigationEvent = Signal<ActionEvent>()
    val permissionRequestEvent = Signal<PermissionRequest>()
    val messageEvent = Signal<MessageData>()
    val requestEvent = Signal<AlertData>()
    val renameEvent = Signal<String>()
    val seasonEvent = Signal<Int>()
    val seasonLabelEvent = Signal<String>()
    val weatherItems = ObservableValue(listOf<WeatherItem>())
    /**
     * The same LocationField object is mutated in place, so updateLocationField must call
     * notifyChanged for listeners to hear about it.
     */
    val locationField = ObservableValue(LocationField())

    /**
     * Non-null while a manifest load is in flight, which stops a second load from starting;
     * onManifestLoaded sets it back to null.
     */
    private var manifestLoadTask: LandscapeManifestLoadTask? = null

    /**
     * Actual season selection index in the seasons list.
     */
    private var seasonIndex = -1
    /**
     * Value changes when the user changes the location name.
     */
    private var nameChanged = false

    /**
     * Location info for the [resolvedLocationId].
     */
    val location: LocationInfo
        get() = LocationInfos.get(this.resolvedLocationId)

    /**
     * Current station associated with the [locationId].
     */
    private val currentStation: StationInfo?
        get() {
            // No current-location ID for locationId means no station.
            val currentLocationId = locationManager.findLocationInfoId(locationId) ?: return null
            return LocationInfos.get(currentLocationId).getStation()
        }

    private val locationManager: LocationManager
        get() = YoModel.locationManager

    private val editableLocation: LocationInfo
        get() {
            val collection = locationManager.findLocationInfoId(this.location.id)
            // Throws IllegalStateException when the resolved location has no entry in the location
            // manager.
            checkNotNull(collection)
            return LocationInfos.get(collection)
        }

    fun setPermissions(value: PermissionsState) {
        permissions = value
    }

    private fun done() {
        // The season is cleared (null) when the toggle is off or no index is chosen; for example,
        // selected with index 2 stores seasonIds[2], and unselected stores null whatever the
        // index.
        val seasonDisabled = !seasonState.value.selected || seasonIndex < 0
        val seasonId = if (seasonDisabled) null else SeasonsCatalog.seasonIds[seasonIndex]
        // The season goes to the home settings in home-settings mode, otherwise to the editable
        // location, matching where updateSeasonIndex read it from.
        if (usesHomeSettings()) {
            val homeSettings = locationManager.homeSettings
            homeSettings.seasonId = seasonId
            homeSettings.commit()
        } else {
            val location = editableLocation
            location.seasonId = seasonId
            location.apply()
        }
        val locationManager = locationManager
        // Listeners are notified before the manager's own apply.
        locationManager.notifyChange()
        locationManager.apply()
        val result = LocationResult()
        // A change counts only when the screen is for the home location.
        result.changed = this.changed && home
        result.locationId = _locationId
        result.nameChanged = nameChanged
        resultEvent.dispatch(result)
    }

    private fun updateUseCurrentLocation() {
        // For a non-home location the toggle is hidden, using the default state.
        if (!home) {
            useCurrentLocation.value = ToggleState.createDefault()
            return
        }
        val state = ToggleState()
        state.visible = true
        val isMobileDevice = PlatformFlags.current.isMobileDevice
        // Checked only when all three hold: home settings in use, a mobile device, and location
        // info allowed.
        state.checked = usesHomeSettings() && isMobileDevice && AppState.current.isAllowLocationInfo
        state.title = location.formatTitle()
        useCurrentLocation.value = state
    }

    private fun updateLandscapeName() {
        val landscapeManager = YoModel.landscapeManager
        // The landscape is resolved from _locationId, not resolvedLocationId; an unknown ID or a
        // missing manifest leaves the name empty.
        val info = LandscapeInfoCollection.getOrNull(landscapeManager.resolveLandscapeIdForLocationId(_locationId))
        var name = ""
        if (info != null && info.hasManifest) {
            // A manifest without a name falls back to localize("").
            name = localize(info.getManifest().name ?: "")
        }
        landscapeName.value = name
    }

    private fun updateLocationField() {
        // Only dev builds show the resolved ID; passing null marks the field as not set.
        val locationId = if (BuildFlags.isDevMode) this.resolvedLocationId else null
        locationField.value.setLocationId(locationId)
        locationField.notifyChanged()
    }

    private fun updateHomeState() {
        val state = HomeModeState()
        // "Make home" is offered only while this screen is not for the home location.
        state.makeHomeVisible = !home
        state.enabled = true
        homeState.value = state
    }

    private fun resolveLocationIds() {
        // Throws when resolveId returns null. In home-settings mode the geolocation ID replaces it
        // when one exists; otherwise the resolved ID is kept.
        this.resolvedLocationId = checkNotNull(locationManager.resolveId(_locationId))
        if (usesHomeSettings()) {
            this.resolvedLocationId = locationManager.findGeoLocationId() ?: this.resolvedLocationId
        }
    }

    /**
     * Reads params.home, so onMakeHomeClick does not change this result.
     */
    private fun usesHomeSettings(): Boolean = params.home && locationManager.isGeoLocationEnabled()

    private fun updateSeasonState() {
        val state = SeasonState()
        // Set only from the dev build flag.
        state.northern = BuildFlags.isDevMode
        val seasonId: String? = if (seasonIndex < 0) null else SeasonsCatalog.seasonIds[seasonIndex]
        // With no season chosen, the label still shows the "winter" name while selected stays
        // false; for example, index -1 gives seasonId null, actualSeasonId "winter", selected
        // false.
        val actualSeasonId: String = seasonId ?: "winter"
        val seasonNameKey = SeasonsCatalog.seasonNameKeys[actualSeasonId]
        state.label = localize(seasonNameKey ?: "")
        state.selected = seasonId != null
        seasonState.value = state
    }

    private fun updateSeasonIndex() {
        val seasonId: String? = if (usesHomeSettings()) locationManager.homeSettings.seasonId else editableLocation.seasonId
        // An ID missing from the catalog gives indexOf -1, which is treated the same as no season.
        seasonIndex = if (seasonId == null) -1 else SeasonsCatalog.seasonIds.indexOf(seasonId)
    }

    private fun updateTitle() {
        // Title priority: home settings show "Current Location", then the home location shows
        // "Home", otherwise the location's own name.
        val locationTitle = if (usesHomeSettings()) {
            localize("Current Location")
        } else if (home) localize("Home") else location.name

        title.value = locationTitle
    }

    private fun updateWeatherItems() {
        // In home-settings mode the list is empty, so hasWeatherItems returns false.
        if (usesHomeSettings()) {
            weatherItems.value = listOf<WeatherItem>()
        } else {
            val weatherItems = ArrayList<WeatherItem>()
            // The current-weather row falls back to the provider name, or an empty string, and is
            // replaced by the station summary when a current station exists; each currentStation
            // read repeats the lookup.
            var currentStationSummary = WeatherProviders.formatProviderName(WeatherProviders.findProviderId(locationId, "current")) ?: ""
            if (currentStation != null) {
                currentStationSummary = StationsInfoSummaryUtil.buildStationSummary(checkNotNull(currentStation))
            }
            weatherItems.add(WeatherItem("current", localize("Current weather"), currentStationSummary, currentStation))
            val forecastStationSummary = WeatherProviders.formatProviderName(WeatherProviders.findProviderId(locationId, "forecast")) ?: ""
            weatherItems.add(WeatherItem("forecast", localize("Weather forecast"), forecastStationSummary))
            this.weatherItems.value = weatherItems
        }
        // Called in both branches after the list is assigned.
        weatherItems.notifyChanged()
    }

    fun onWeatherEditResult(result: Int) {
        // 13 and 14 are the request codes onWeatherItemClick sends for "current" and "forecast";
        // other results leave the list unchanged.
        if (result == 13 || result == 14) {
            updateWeatherItems()
        }
    }

    fun hasWeatherItems(): Boolean {
        return weatherItems.value.isNotEmpty()
    }

    private fun loadLandscapeIfNeeded() {
        updateLandscapeName()
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(_locationId)
        // A load starts only when no name could be shown, the landscape is remote and no load is
        // running.
        if (landscapeName.value.isEmpty() && LandscapeInfo.isRemote(landscapeId) && manifestLoadTask == null) {
            loadLandscapeManifest(landscapeId)
        }
    }

    fun loadLandscapeManifest(landscapeId: String) {
        p("LocationPropertiesViewModel", "loadLandscapeManifest: $landscapeId")
        // Local landscapes and a running load both return early, so at most one task exists at a
        // time.
        if (!LandscapeInfo.isRemote(landscapeId)) {
            return
        }
        if (manifestLoadTask != null) {
            return
        }
        val task = LandscapeManifestLoadTask(landscapeId)
        // The listener captures this task and this view model for onManifestLoaded.
        task.onFinishSignal.add(createListener { event: TaskEvent -> onManifestLoaded(task, this, event) })
        manifestLoadTask = task
        task.start()
    }

    fun onBackPressed() {
        p("LocationPropertiesViewModel", "onBackPressed")
        // Leaving the screen saves the season and dispatches the result.
        done()
    }

    fun onDestroyView() {
        p("LocationPropertiesViewModel", "onDestroyView")
        // Clears listeners from every Signal and ObservableValue this class declares.
        title.removeAllListeners()
        useCurrentLocation.removeAllListeners()
        permissionRequestEvent.removeAllListeners()
        navigationEvent.removeAllListeners()
        messageEvent.removeAllListeners()
        requestEvent.removeAllListeners()
        resultEvent.removeAllListeners()
        homeState.removeAllListeners()
        renameEvent.removeAllListeners()
        landscapeName.removeAllListeners()
        seasonState.removeAllListeners()
        seasonEvent.removeAllListeners()
        seasonLabelEvent.removeAllListeners()
        locationField.removeAllListeners()
        weatherItems.removeAllListeners()
    }

    fun onLandscapeClick() {
        p("LocationPropertiesViewModel", "onLandscapeClick")
        val request = ActionEvent(12)
        navigationEvent.dispatch(request)
    }

    fun setLandscape(landscapeId: String) {
        // The landscape is set on the editable location, then the name is refreshed, which may
        // start a manifest load.
        val location = editableLocation
        location.landscapeId = landscapeId
        location.apply()
        loadLandscapeIfNeeded()
    }

    fun onMakeHomeClick() {
        p("LocationPropertiesViewModel", "onMakeHomeClick")
        // Geolocation is turned off before this location is selected as home.
        locationManager.enableGeoLocation(false)
        locationManager.selectHome(_locationId)
        changed = true
        this.home = true
        resolveLocationIds()
        updateTitle()
        updateUseCurrentLocation()
        updateHomeState()
    }

    fun onSeasonEnabledChanged(value: Boolean) {
        // Turning the season off clears it at once; turning it on only sends the label so the view
        // can proceed, and onSeasonEnabled sets selected.
        if (!value) {
            seasonIndex = -1
            updateSeasonState()
            return
        }
        val label = if (usesHomeSettings()) localize("Current Location") else location.formatShortTitle()
        seasonLabelEvent.dispatch(label)
    }

    fun onSeasonClick() {
        seasonEvent.dispatch(seasonIndex)
    }

    fun onRenameClick() {
        p("LocationPropertiesViewModel", "onRenameClick")
        val name = editableLocation.name
        renameEvent.dispatch(name)
    }

    fun onNameEntered(text: String) {
        // nameChanged only ever becomes true here and is never reset.
        if (editableLocation.name != text) {
            nameChanged = true
        }
        // Each editableLocation access looks the location up again.
        editableLocation.name = text
        editableLocation.apply()
        updateTitle()
        updateUseCurrentLocation()
    }

    fun onSeasonDialogOpen() {
        seasonEvent.dispatch(seasonIndex)
    }

    fun onSeasonEnabled() {
        val state = seasonState
        val seasonState = state.value
        seasonState.selected = true
        state.value = seasonState
        // With no season chosen, the dialog opens at index 0.
        val index = if (seasonIndex < 0) 0 else seasonIndex
        seasonEvent.dispatch(index)
    }

    fun onSeasonSelected(dialogIndex: Int) {
        p("LocationPropertiesViewModel", "onSeasonSelected: $dialogIndex")
        seasonIndex = dialogIndex
        updateSeasonState()
    }

    fun onUseCurrentLocation(on: Boolean) {
        p("LocationPropertiesViewModel", "onUseCurrentLocation: $on")
        // When a rationale is needed, the toggle is unchecked and an alert is requested instead of
        // enabling.
        if (on && permissions.shouldShowRationale(Permission.LOCATION)) {
            val state = useCurrentLocation.value
            state.checked = false
            useCurrentLocation.value = state
            requestEvent.dispatch(AlertData(true))
            return
        }
        // Without permission for location info, navigation action 11 is sent and the toggle is
        // unchecked.
        if (!AppState.current.isAllowLocationInfo) {
            navigationEvent.dispatch(ActionEvent(11))
            val state = useCurrentLocation.value
            state.checked = false
            useCurrentLocation.value = state
            return
        }

        if (on) {
            onGeoLocationEnable()
        } else {
            onGeoLocationDisable()
        }
    }

    private fun onGeoLocationDisable() {
        p("LocationPropertiesViewModel", "onGeoLocationDisable")
        // The geolocation ID, if present, becomes the new home; otherwise the existing home ID is
        // kept, and if both are null checkNotNull throws.
        var locationId = locationManager.findHomeId()
        val currentLocationId = locationManager.findGeoLocationId()
        if (currentLocationId != null) {
            locationManager.selectHome(currentLocationId)
            locationId = currentLocationId
        }
        locationManager.enableGeoLocation(false)
        checkNotNull(locationId)
        _locationId = locationId
        resolveLocationIds()
        updateTitle()
        updateUseCurrentLocation()
        loadLandscapeIfNeeded()
        // The season index is read again because resolveLocationIds no longer points at the home
        // settings.
        updateSeasonIndex()
        updateSeasonState()
        updateWeatherItems()
        changed = true
    }

    private fun onGeoLocationEnable() {
        p("LocationPropertiesViewModel", "onGeoLocationEnable")
        // Checked again because the permission callback re-enters this method.
        if (!AppState.current.isAllowLocationInfo) {
            useCurrentLocation.value.apply {
                checked = false
            }.also { useCurrentLocation.value = it }
            navigationEvent.dispatch(ActionEvent(11))
            return
        }
        // The system request is made only when no rationale is due and the permission is not
        // granted yet; on grant the callback runs this method again, and an empty or denied result
        // unchecks the toggle.
        if (!permissions.shouldShowRationale(Permission.LOCATION) && !permissions.isGranted(Permission.LOCATION)) {
            val request = PermissionRequest(*arrayOf(Permission.LOCATION))
            request.callback = object : PermissionCallback {
                override fun onResult(grantResults: IntArray) {
                    if (grantResults.isNotEmpty() && PermissionsSupport.instance.areAllGranted(grantResults)) onGeoLocationEnable()
                    else {
                        useCurrentLocation.value.apply {
                            checked = false
                        }.also { s -> useCurrentLocation.value = s }
                    }
                }
            }
            permissionRequestEvent.dispatch(request)
            return
        }
        // Geolocation is enabled before resolveLocationIds, so usesHomeSettings is true and
        // resolvedLocationId becomes the geolocation ID.
        locationManager.enableGeoLocation(true)
        changed = true
        resolveLocationIds()
        updateTitle()
        updateUseCurrentLocation()
        loadLandscapeIfNeeded()
        updateSeasonIndex()
        updateSeasonState()
        updateWeatherItems()
        // The message uses the newly resolved location's title.
        messageEvent.dispatch(MessageData(localize("Current Location") + ": " + location.formatTitle(), false))
    }

    fun onViewCreated(params: LocationParams) {
        // params must be set first, because usesHomeSettings reads it. resolveLocationIds must run
        // before the updates that read location, and updateSeasonIndex before updateSeasonState.
        this.params = params
        home = params.home
        _locationId = params.locationId
        p("LocationPropertiesViewModel", "onViewCreated: locationId=$_locationId")
        resolveLocationIds()
        updateTitle()
        updateUseCurrentLocation()
        updateHomeState()
        loadLandscapeIfNeeded()
        updateSeasonIndex()
        updateSeasonState()
        updateWeatherItems()
        updateLocationField()
    }

    fun onWeatherItemClick(index: Int) {
        // An out-of-range index throws, and an id other than "current" or "forecast" throws
        // IllegalArgumentException.
        val id = weatherItems.value[index].id
        val requestId: Int
        when (id) {
            "current" -> requestId = 13
            "forecast" -> requestId = 14
            else -> throw IllegalArgumentException("Unknown id - $id")
        }
        val bundle = LaunchParams()
        // Passes the screen's location ID, not the resolved one.
        bundle.putString("extra_location_id", this.locationId)
        val action = ActionEvent(requestId, bundle)
        navigationEvent.dispatch(action)
    }

    override fun onDispose() {
    }

    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var params: LocationParams

    private fun onManifestLoaded(task: LandscapeManifestLoadTask, viewModel: LocationPropertiesViewModel, event: TaskEvent) {
        // The task reference is cleared before the success check, so a failed load can be retried
        // later; on failure the name is left as it was.
        task.onFinishSignal.removeAllListeners()
        viewModel.manifestLoadTask = null
        if (!task.isSuccess) return
        viewModel.updateLandscapeName()
    }

    companion object
}
