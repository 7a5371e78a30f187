/*
 * The main screen and its helper classes. MainFragment builds the window, GL landscape view and
 * back stack when its view is created. It listens to location, option and reload events, and each
 * one goes through refresh, which applies the selected location's landscape and title. Toolbar
 * menu items from MenuViewModel are dispatched by id to activities, the landscape organizer
 * controller, sharing and village shots. Activity and permission results come back by request
 * code. The helper classes handle a landscape import from a VIEW intent, the location permission
 * result and a file-purge finish event.
 */
package app.main

import android.Manifest
import android.content.Intent
import android.widget.Toast
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.grandpa.VillageLandscape
import app.grandpa.VillageShotController
import app.render.GlSurfaceScene
import android.widget.ListPopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.services.Host
import app.services.RadarShortcutHelper
import app.ui.BaseFragment2
import app.ui.ListItem
import app.ui.MenuViewModel
import app.window.WindowHost
import appwindow.AppWindow
import glview.GlSurfaceView
import app.comments.CommentsActivity
import location.LocationInfos
import yo.location.ui.mp.search.LocationSearchActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.tv.TvLocationSearchActivity
import state.AppState
import yo.app.R
import yo.host.ui.options.DebugSettingsActivity
import yo.host.ui.options.SettingsActivity
import yo.host.ui.alarm.AlarmListActivity
import yo.wallpaper.WallpaperSettingsActivityForApp
import features.BuildFeatures
import yo.host.ui.options.WeatherSettingsActivity
import update.AppUpdateHandler
import subscription.SubscriptionNavigator
import yo.lib.mp.model.StoreUtil
import fk.PermissionCallback
import ga.PermissionUtils
import app.ui.LocationPermissionCallback
import pj.LandscapeImportTask
import rk.LandscapeItem
import rs.core.event.EventListener
import rs.core.p
import rs.core.severe
import rs.core.task.Task2
import rs.core.task.TaskFactory
import rs.core.task.TaskFinishEvent
import sr.PermissionDialogState
import runtime.AppContext
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeIds
import ej.LandscapeSharer
import tj.LandscapeViewItem
import locale.Strings

class NoOpEventListener : EventListener<Any> {
    override fun onEvent(event: Any) {}
}

/**
 * The state's callback must be a LocationPermissionCallback, or the cast throws. isEnabled is set
 * before onResult runs: an empty results array, which Android delivers when the request is
 * interrupted, counts as not granted.
 */
class LocationPermissionResultCallback(private val state: PermissionDialogState) :
    PermissionCallback {
    override fun onResult(grantResults: IntArray) {
        val locationCallback = state.callback as LocationPermissionCallback
        locationCallback.isEnabled = grantResults.isNotEmpty() && PermissionUtils.allGranted(grantResults)
        locationCallback.onResult(grantResults)
    }
}

/**
 * Casts the event to TaskFinishEvent, which throws for any other type, and only logs.
 */
class FilePurgeFinishListener : EventListener<Any> {
    override fun onEvent(event: Any) {
        logFinish(event as TaskFinishEvent)
    }

    private fun logFinish(event: TaskFinishEvent) {
        p("FilePurgeManager.runningFileTasks.finish")
    }
}

/**
 * Builds an import task from the URI's string form, with a finish listener that applies the
 * imported landscape to the receiver fragment.
 */
class LandscapeImportTaskFactory(
    private val uri: Uri,
    private val receiver: MainFragment
) : TaskFactory {

    override fun build(): Task2 {
        val uriString = uri.toString()

        val task = LandscapeImportTask(uriString)
        task.onFinishSignal.add(LandscapeImportListener(task, receiver))
        return task
    }

    class LandscapeImportListener(
        private val task: LandscapeImportTask,
        private val receiver: MainFragment
    ) :
        EventListener<Any> {
        override fun onEvent(event: Any) {
            onImportFinished(event as TaskFinishEvent)
        }

        /**
         * Checks run in this order: a null result is logged as an error, then a cancelled task or
         * a disposed receiver stops. Next, a still-running earlier load is cancelled, and an item
         * that is not saved is inserted for the new amendment id. Selecting it is posted to the
         * thread controller.
         */
        private fun onImportFinished(event: TaskFinishEvent) {
            val amendmentId: String? = task.getResult()
            if (amendmentId == null) {
                severe("landscape import error")
                return
            }
            if (task.isCancelled) {
                return
            }
            if (receiver.isDisposed) {
                return
            }
            val oldTask = receiver.loadTask
            if (oldTask?.isRunning == true) {
                oldTask.cancel()
            }
            p("MainFragment", "importing landscape finished - $amendmentId")
            val rootLandscape = receiver.window.host.model.landscapeRepository.landscapeRoot
            val loadTask = LandscapeItem(rootLandscape, amendmentId)
            receiver.loadTask = loadTask
            loadTask.saveable = false
            receiver.window.host.landscapeStore.insert(loadTask, true)
            val threadController = AppContext.instance.threadController
            threadController.post { selectImportedLandscape(receiver, amendmentId) }
        }

        private fun selectImportedLandscape(receiver: MainFragment, amendmentId: String) {
            // The fragment can be disposed between the post and this run, so it is checked again.
            if (receiver.isDisposed) {
                return
            }
            val selection = receiver.window.session.selection
            // selection.locationId is set by refresh; checkNotNull throws if no location was
            // selected yet.
            YoModel.landscapeManager.selectLandscape(checkNotNull(selection.locationId), amendmentId)
        }
    }
}

/**
 * The main screen: the landscape of the selected location, the toolbar's menu, and the locations to go back through.
 */
class MainFragment : BaseFragment2() {
    /**
     * Set in onDetachContent and checked by refresh, the import listener and the update check,
     * whose callbacks can arrive after the view is gone.
     */
    var isDisposed = false
        private set
    /**
     * Read by LandscapeOrganizerController.applyResult to decide whether to deliver now or hold
     * the result.
     */
    val isResumedState: Boolean
        get() = isResumed
    /**
     * The landscape item of the latest import; a newer import cancels it while it is still
     * running.
     */
    var loadTask: LandscapeItem? = null
    lateinit var window: AppWindow
    private lateinit var glScene: GlSurfaceScene
        private set
    lateinit var landscapeView: GlSurfaceView
        private set
    val menu = MenuViewModel().apply { wallpaperEnabled = BuildFeatures.isWallpaperSupported() }
    private lateinit var backStackController: BackStackController
    /**
     * Built with the fragment at construction time, and only touches it later through
     * requireActivity and the child fragment manager.
     */
    private val organizerController = LandscapeOrganizerController(this)
    private lateinit var externalLinkTracker: ExternalLinkTracker
    private lateinit var appIndexingTracker: AppIndexingTracker
    private var popup: ListPopupWindow? = null
    private var permissionState: PermissionDialogState? = null
    private var homeId: String? = null
    /**
     * Both listeners are kept in fields so onDetachContent removes the same instances it added.
     */
    private val changeListener = EventListener<Any?> { refresh() }
    private val reloadListener = { refresh() }

    override fun onCreate(savedInstanceState: Bundle?) {
        setOptionsMenuEnabled(true)
        super.onCreate(savedInstanceState)
    }

    /**
     * window has to exist before GlSurfaceScene, BackStackController and refresh, which all use
     * it. The GL view goes in at index 0, under the layout's other views. homeId is read before
     * refresh, so refresh doesn't take the current home as a change. Example: home A is recorded,
     * refresh finds A again and leaves the back stack alone.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.main_fragment, container, false) as ViewGroup
        val host = WindowHost(Host.model)
        window = AppWindow(host)
        landscapeView = GlSurfaceView(inflater.context)
        view.addView(landscapeView, 0)
        glScene = GlSurfaceScene(window, landscapeView, "main")
        backStackController = BackStackController(host)
        externalLinkTracker = ExternalLinkTracker(this)
        appIndexingTracker = AppIndexingTracker(this)
        appIndexingTracker.onCreate()
        YoModel.locationManager.onLocationChange.add(changeListener)
        YoModel.options.onChange.add(changeListener)
        host.onReloadRequest.addListener(reloadListener)
        homeId = YoModel.locationManager.findHomeId()
        refresh()
        requireActivity().findViewById<View>(R.id.toolbar).setOnClickListener { openLocationSearch() }

        val intent = activityIntent
        externalLinkTracker.handleIntent(intent)
        val uri = intent.data
        // A VIEW intent that carries a URI starts a landscape import.
        if (intent.action == Intent.ACTION_VIEW && uri != null) {
            LandscapeImportTaskFactory(uri, this).build().start()
        }
        checkForUpdate()
        // Geolocation enabled without coarse location permission asks for it; if it is not
        // granted, the callback turns geolocation off.
        if (YoModel.locationManager.isGeoLocationEnabled() && ContextCompat.checkSelfPermission(inflater.context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // window is only set in createView, which also creates the trackers, so it marks content
        // as created.
        if (isContentCreated()) appIndexingTracker.startTracking()
    }

    override fun onStop() {
        if (isContentCreated()) {
            appIndexingTracker.stopTracking()
            externalLinkTracker.onStop()
        }
        super.onStop()
    }

    /**
     * Sets isDisposed first, so callbacks that arrive later return early, then removes exactly the
     * listeners createView added.
     */
    override fun onDetachContent() {
        isDisposed = true
        popup?.dismiss()
        YoModel.locationManager.onLocationChange.remove(changeListener)
        YoModel.options.onChange.remove(changeListener)
        window.host.onReloadRequest.removeListener(reloadListener)
        backStackController.dispose()
        menu.dispose()
    }

    private fun isContentCreated(): Boolean = ::window.isInitialized

    /**
     * Shows the location, which goes on the back stack; "#home" is the stack's root and never on it.
     */
    fun selectLocation(locationId: String) {
        Host.model.locationSettings.setLocation(locationId, true)
        if (locationId != "#home") backStackController.onLocationSelect(locationId, false)
    }

    override fun onResume() {
        super.onResume()
        // Delivers an organizer result that arrived while the fragment was not resumed.
        organizerController.applyPendingResult()
    }

    override fun onDestroyView() {
        // The controller unbinds its listeners before the GL scene is disposed.
        organizerController.onDestroyView()
        glScene.dispose()
        super.onDestroyView()
    }

    /**
     * The organizer gets the press first. Before content exists or with nothing to go back to,
     * false leaves it to the activity.
     */
    override fun consumesBackPress(): Boolean {
        if (organizerController.handleBackPress()) return true
        if (!isContentCreated() || !backStackController.canGoBack()) return false
        backStackController.goBack()
        return true
    }

    /**
     * Stops at the first missing piece: no selected location id, or no info for it, leaves the
     * view as it is. The village landscape is built only for the default native id when the view
     * has none yet, and the stage gets the view's landscape on every call.
     */
    private fun refresh() {
        if (isDisposed) return
        val homeId = YoModel.locationManager.findHomeId()
        if (homeId != null && homeId != this.homeId) {
            // The home changed ("make home"): the back stack starts over, with the new home as its root.
            this.homeId = homeId
            // Example: the home changes from A to B; B is dispatched on the host's events, and B
            // becomes the back stack's root.
            window.host.events.dispatch(homeId)
            backStackController.changeRootLocation(homeId)
        }
        val locationId = YoModel.locationManager.findSelectedLocationId() ?: return
        window.session.selection.locationId = locationId
        val info = LocationInfos.get(locationId) ?: return
        menu.locationInfo = info
        requireActivity().title = info.name
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
        landscapeView.showLandscape(info.name, landscapeId)
        if (landscapeId == NativeLandscapeIds.DEFAULT && landscapeView.landscape == null) landscapeView.landscape = VillageLandscape(requireContext())
        glScene.getStage().landscape = landscapeView.landscape
    }

    /**
     * Quick items get ids from QUICK_ITEM_ID up by index, so the third one is 1002;
     * onOptionsItemSelected subtracts the offset to find it.
     */
    override fun onCreateOptionsMenu(optionsMenu: Menu, inflater: MenuInflater) {
        menu.rebuildMenu()
        menu.quickItems.forEachIndexed { i, item ->
            optionsMenu.add(Menu.NONE, QUICK_ITEM_ID + i, Menu.NONE, item.hint).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        optionsMenu.add(Menu.NONE, R.id.overflow_menu, Menu.NONE, Strings.translate("Menu"))
            .setIcon(androidx.appcompat.R.drawable.abc_ic_menu_overflow_material)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.overflow_menu) {
            menu.rebuildMenu()
            showMenu(menu.items)
            return true
        }
        // An id outside the quick items' range, such as any other menu id, gets null from
        // getOrNull and returns false.
        val quickItem = menu.quickItems.getOrNull(item.itemId - QUICK_ITEM_ID) ?: return false
        onMenuItemSelected(quickItem)
        return true
    }

    /**
     * Dismisses any earlier popup so only one is open. It anchors to the overflow item's view, or
     * to the fragment's view when that is not found. Submenus call this again, so a choice in them
     * comes back to onMenuItemSelected.
     */
    private fun showMenu(items: List<ListItem>) {
        val activity = requireActivity()
        popup?.dismiss()
        popup = ListPopupWindow(activity).apply {
            anchorView = activity.findViewById(R.id.overflow_menu) ?: requireView()
            setAdapter(OverflowMenuAdapter(activity, items))
            width = resources.getDimensionPixelSize(R.dimen.overflow_menu_width)
            isModal = true
            setOnItemClickListener { _, _, position, _ ->
                dismiss()
                onMenuItemSelected(items[position])
            }
            show()
        }
    }

    /**
     * Fixed ids are matched first, then ids found in SHOTS or TRACKS, and last any item of the
     * surprise menu. Example: "winter" is in TRACKS and applies that track, but only when the
     * landscape is a VillageLandscape, since shotController is null otherwise.
     */
    private fun onMenuItemSelected(item: ListItem) {
        when (item.itemId) {
            "update_weather" -> AppContext.instance.weatherUpdater.update()
            "settings" -> {
                externalLinkTracker.trackSettings()
                startActivityForResult(Intent(requireActivity(), SettingsActivity::class.java), REQUEST_SETTINGS)
            }
            "buy_unlimited" -> SubscriptionNavigator.open(requireActivity(), 0, -1)
            "surprises" -> showMenu(menu.surpriseMenu.items)
            "radar" -> RadarShortcutHelper().requestRadarShortcut()
            "rate" -> launchReview()
            "share" -> shareLandscape()
            "weather" -> startActivityForResult(Intent(requireActivity(), WeatherSettingsActivity::class.java), REQUEST_WEATHER)
            "report_weather" -> openComments()
            "debug" -> startActivity(Intent(requireActivity(), DebugSettingsActivity::class.java))
            "wallpaper" -> startActivity(Intent(requireActivity(), WallpaperSettingsActivityForApp::class.java).putExtra("inApp", true))
            "alarm_clock" -> AlarmListActivity.open(requireActivity())
            "landscape" -> organizerController.openLandscapeOrganizer(null) { if (it.isLandscapeModified) refresh() }
            "test" -> landscapeView.requestSurprise(item.itemId)
            "store_shots" -> showMenu(SHOTS.map { ListItem(it, null, it) })
            "video_capture" -> showMenu(TRACKS.map { ListItem(it, null, it) })
            in SHOTS -> shotController()?.applyShot(item.itemId)
            in TRACKS -> shotController()?.applyTrack(item.itemId)
            else -> if (menu.surpriseMenu.items.contains(item)) landscapeView.requestSurprise(item.itemId)
        }
    }

    /**
     * Stages the village for the store's shots and the video's tracks.
     */
    private fun shotController() = (landscapeView.landscape as? VillageLandscape)?.let { VillageShotController(it.getLifePart()) }

    /**
     * Shares the landscape of the location shown; a landscape that comes with the app has no file to share.
     */
    private fun shareLandscape() {
        // Errors come back through onError and the finished intent through onIntent; the sharer
        // calls them, and this fragment shows a short toast or starts the intent.
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(YoModel.locationManager.resolveCurrentLocation())
        val sharer = LandscapeSharer(requireActivity())
        sharer.onError = { Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show() }
        sharer.onIntent = { startActivity(it) }
        sharer.share(LandscapeViewItem("", landscapeId, ""))
    }

    private fun launchReview() {
        // Passes a lambda that opens the product page URL through AppState.openUri.
        Host.appFactory.provideAppReview().launchReview(requireActivity()) {
            AppState.openUri(StoreUtil.getProductPageUrl())
        }
    }

    /**
     * Settings finish with 1 to get the full version, 9 to download the new version, 10 to rate the app, 11 to report
     * the weather, and pass on
     * 13 when the subscription changed.
     */
    /**
     * The toolbar, which shows the location, opens the location search: on a TV its leanback form.
     */
    private fun openLocationSearch() {
        val activityClass = if (AppState.isTv()) TvLocationSearchActivity::class.java else LocationSearchActivity::class.java
        // The result comes back in onActivityResult under REQUEST_LOCATION_SEARCH.
        startActivityForResult(Intent(requireActivity(), activityClass), REQUEST_LOCATION_SEARCH)
    }

    private fun openComments() = startActivity(Intent(requireActivity(), CommentsActivity::class.java))

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The weather settings' report button finishes them with 1.
        if (requestCode == REQUEST_WEATHER && resultCode == 1) openComments()
        // checkNotNull throws when the search result carries no extras. A changed location with an
        // id is selected; otherwise a rename only refreshes the title and landscape.
        if (requestCode == REQUEST_LOCATION_SEARCH && data != null) {
            val result = LocationSearchFragment.parseResult(checkNotNull(data.extras))
            val locationId = result.locationId
            if (result.isLocationChanged && locationId != null) selectLocation(locationId) else if (result.isLocationRenamed) refresh()
        }
        // The checks above are independent; only settings results go on past this point.
        if (requestCode != REQUEST_SETTINGS) return
        when (resultCode) {
            1 -> SubscriptionNavigator.open(requireActivity(), 0, -1)
            9 -> checkForUpdate()
            10 -> launchReview()
            11 -> openComments()
            13 -> refresh()
        }
    }

    /**
     * A flexible update that the store offers downloads while the app runs, and is installed once downloaded.
     */
    private fun checkForUpdate() {
        val handler = Host.appFactory.provideNotifier()
        // Completes the update once the status listener reports it downloaded. The flow starts
        // only when the fragment is not disposed, because startUpdateFlow needs requireActivity.
        handler.statusListener = AppUpdateHandler.StatusListener { status ->
            if (status == UPDATE_DOWNLOADED) handler.completeUpdate(UPDATE_FLEXIBLE)
        }
        val task = handler.createStartTask()
        task.onFinishSignal.addOnce {
            val info = task.info
            if (!isDisposed && info != null && info.updateAvailability == UPDATE_AVAILABLE && info.isUpdateTypeAllowed(UPDATE_FLEXIBLE)) {
                handler.startUpdateFlow(info, UPDATE_FLEXIBLE, requireActivity(), REQUEST_UPDATE)
            }
        }
        task.start()
    }

    /**
     * The pending state stays until onRequestPermissionsResult takes it. The callback reads
     * isEnabled, which LocationPermissionResultCallback sets just before calling it.
     */
    private fun requestLocationPermission() {
        permissionState = PermissionDialogState(object : LocationPermissionCallback() {
            override fun onResult(grantResults: IntArray) {
                if (!isEnabled) YoModel.locationManager.enableGeoLocation(false)
            }
        })
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION_PERMISSION)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val state = permissionState
        // Handles only the location request while a state is pending, and clears the state first,
        // so a repeated result is ignored.
        if (requestCode != REQUEST_LOCATION_PERMISSION || state == null) return
        permissionState = null
        LocationPermissionResultCallback(state).onResult(grantResults)
    }

    /**
     * The landscape pauses while another screen of the app covers it.
     */
    fun onBeforeNativeActivityOpen() {
        Host.pause()
    }

    fun onAfterNativeActivityClosed() {
        // Pairs with the pause in onBeforeNativeActivityOpen.
        Host.unpause()
    }

    /**
     * The landscape organizer let go of the action bar: the screen's toolbar takes it again, with
     * the location's name as its title.
     */
    fun onAfterNativePopupClosed() {
        Host.unpause()
        val activity = requireActivity() as AppCompatActivity
        // Sets the toolbar as action bar only when there is none, then the title comes from the
        // location info that refresh put on the menu.
        if (activity.supportActionBar == null) activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        activity.title = menu.locationInfo.name
    }

    companion object {
        /**
         * Quick items get ids counted up from this offset; the request codes below are matched in
         * onActivityResult and onRequestPermissionsResult.
         */
        private const val QUICK_ITEM_ID = 1000
        private const val REQUEST_LOCATION_PERMISSION = 1
        private const val REQUEST_UPDATE = 2
        private const val REQUEST_LOCATION_SEARCH = 4
        private const val REQUEST_WEATHER = 5
        private const val REQUEST_SETTINGS = 3
        private const val UPDATE_AVAILABLE = 2
        private const val UPDATE_FLEXIBLE = 0
        private const val UPDATE_DOWNLOADED = 11
        /**
         * These ids are compared with menu item ids in onMenuItemSelected and listed as submenus
         * by store_shots and video_capture.
         */
        private val SHOTS = listOf("village_summer", "village_new_year")
        private val TRACKS = listOf("winter", "summer", "autumn")
    }
}
