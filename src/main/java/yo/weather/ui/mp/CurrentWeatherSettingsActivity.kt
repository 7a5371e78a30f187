/*
 * Runs a settings screen whose list is built from SettingsViewModel state. The list starts with a
 * provider header and provider rows. What follows depends on the loading state: a loading row, an
 * error block, or a station header with station rows and an add-station row. Adapter callbacks for
 * clicks, actions, removals and location changes go to the view model, and view model callbacks
 * come back as dialogs, browser launches, the stations map, permission alerts or finishing. Click
 * handlers turn adapter positions into provider or station indices by looking up header rows in
 * the adapter. The view model and adapter must exist before the first rebuild and before any
 * callback.
 */
package yo.weather.ui.mp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.LocationPermissions
import app.ProviderItemAdapter
import app.R
import app.ui.BaseActivity
import bundles.BundleMapper
import bundles.StationBundleMapper
import launch.LaunchParams
import tracking.EventTracker
import app.forecast.ErrorItem
import app.forecast.HeaderItem
import app.forecast.ItemType
import app.forecast.ListItem
import forecast.SettingsViewModel
import app.forecast.StationItem
import locale.Strings
import tracking.ErrorTracker
import results.ActivityResults
import screen.ActivityResult
import ui.AlertData
import screen.LoadingState
import screen.MapRequest
import web.Browser
import yo.lib.mp.model.YoModel
import yo.weather.ui.mp.map.StationsMapActivity

class CurrentWeatherSettingsActivity : BaseActivity(YoModel.buildAsyncAccess()) {
    /**
     * Holds the license state read at creation so that onStart can tell whether it changed while
     * the screen was away.
     */
    private var unlimited: Boolean = false
    private lateinit var viewModel: SettingsViewModel
    /**
     * Kept in a field so that the same lambda instance can be passed to removeObserver in
     * onHostDestroy; observeForever is not tied to a lifecycle, so the observer stays registered
     * until it is removed.
     */
    private val titleObserver: (String) -> Unit = { title -> applyTitle(title) }

    override fun onHostCreated(savedState: Bundle?) {
        setContentView(R.layout.current_weather_settings_activity)
        bindHeader()
        unlimited = unlimited()

        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        viewModel.titleLiveData.observeForever(titleObserver)
        bindViewModelCallbacks()

        val recyclerView = findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // getProviderAdapter casts recyclerView.adapter, so every call to it depends on this
        // assignment having happened first.
        recyclerView.adapter = createAdapter().apply {
            onItemClick = { position -> selectItemAt(position) }
            setOnStationClick { position -> onStationClick(position) }
            setOnItemAction { onItemAction(it) }
            setOnAddStationClick { onAddStationClick() }
            setOnPositionRemoved { position -> onPositionRemoved(position) }
            setOnLocationChanged { onLocationChanged(it) }
        }
        // Stays null when the launching intent carries no extras.
        viewModel.launchParams = intent.extras?.let { LaunchParams(BundleMapper.toMap(it)) }
        viewModel.setOnRefresh { onRefresh() }
        // Builds the first list; later rebuilds happen only through the view model's refresh
        // callback.
        rebuildItems()
    }

    private fun bindHeader() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun bindViewModelCallbacks() {
        viewModel.setOnRemoveItem { item -> removeItem(item) }
        viewModel.onStateChanged = { state -> onStateChanged(state) }
        viewModel.setOnMessage { message -> onMessageRequested(message) }
        viewModel.setOnUrl { url -> onUrlRequested(url) }
        viewModel.setOnStationAction { request -> onStationAction(request) }
        viewModel.setOnItemSelected { item -> onItemSelected(item) }
        viewModel.setOnRequestLocation { onRequestLocation() }
        viewModel.setOnPermissionResult { state -> onPermissionResult(state) }
        viewModel.setOnFinish { closeScreen() }
    }

    override fun onHostDestroy() {
        viewModel.titleLiveData.removeObserver(titleObserver)
        // Empties the adapter's backing list without notifying the adapter.
        getProviderAdapter().items.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Non-OK results are dropped here, so neither ActivityResults, the view model nor super
        // sees them.
        if (resultCode != Activity.RESULT_OK) return
        val activityResult = ActivityResult(requestCode, resultCode)
        ActivityResults.handle(activityResult, result)
        viewModel.onHostResult(activityResult)
        super.onActivityResult(requestCode, resultCode, result)
    }

    override fun onBackPressed() {
        // The view model gets the back press first; returning true consumes it. Toolbar navigation
        // is routed here too.
        if (viewModel.handleBackPressed()) return
        super.onBackPressed()
    }

    private fun onNavigationClick() {
        onBackPressed()
    }

    private fun applyTitle(title: String) {
        setTitle(title)
    }

    private fun removeItem(item: ListItem) {
        getProviderAdapter().removeItem(item)
    }

    private fun selectItemAt(position: Int) {
        // checkNotNull throws if providerHeader is null; if the header is not in the list, indexOf
        // gives -1 and provider indices then equal raw positions.
        val providerHeaderPosition = getProviderAdapter().indexOf(checkNotNull(viewModel.providerHeader))
        // Maps a list position to an index in providerItems: provider rows start just after
        // providerHeader. Example: header at 0, position 3 gives index 2. The header, or a position
        // before it, gives a negative index and selects nothing.
        val providerItemPosition = position - (providerHeaderPosition + 1)
        if (providerItemPosition < 0) return
        if (providerItemPosition < viewModel.providerItems.size) {
            viewModel.selectProvider(viewModel.providerItems[providerItemPosition])
            return
        }
        // Positions past the provider rows are treated as station rows, counted from just after
        // stationHeader, or from the last provider row where stationHeader is not in the list (error state).
        val stationHeaderPosition = getProviderAdapter().indexOf(checkNotNull(viewModel.stationHeader)).takeIf { it >= 0 }
            ?: (providerHeaderPosition + viewModel.providerItems.size)
        val stationPosition = position - (stationHeaderPosition + 1)
        // The add-station row and the error row fall past the end of stationItems and select
        // nothing.
        if (stationPosition < viewModel.stationItems.size) {
            viewModel.selectStation(viewModel.stationItems[stationPosition])
        }
    }

    private fun onItemSelected(item: ListItem) {
        scrollToItem(item)
    }

    private fun onStationClick(position: Int) {
        val headerPosition = getProviderAdapter().indexOf(checkNotNull(viewModel.stationHeader))
        // The station header is missing in the loading and error states and when there are no
        // stations; this case is reported instead of thrown.
        if (headerPosition == -1) {
            ErrorTracker.report(IllegalStateException("onItemClick(), stationHeaderPosition is -1"))
            return
        }

        // Example: the station header is at 4, so position 6 maps to station index 1.
        val stationPosition = position - (headerPosition + 1)
        if (stationPosition < 0) {
            throw IllegalStateException("Unexpected stationPosition = $stationPosition")
        }
        // Custom keys are set on ErrorTracker before throwing so that the sizes and positions are
        // recorded with the crash.
        if (stationPosition > viewModel.stationItems.size - 1) {
            ErrorTracker.setCustomKey("stationItems.size", viewModel.stationItems.size)
            ErrorTracker.setCustomKey("stationHeaderPosition", headerPosition)
            ErrorTracker.setCustomKey("globalPosition", position)
            throw IllegalStateException("position > stationItems.size - 1")
        }

        val item = viewModel.stationItems[stationPosition]
        viewModel.openStation(item)
    }

    private fun onItemAction(item: ListItem) {
        // Only station rows respond to the item action; any other row type is ignored.
        if (item is StationItem) {
            viewModel.toggleStation(item)
        }
    }

    private fun onAddStationClick() {
        viewModel.onAddStation()
    }

    private fun onPositionRemoved(position: Int) {
        viewModel.onRemoveProvider()
    }

    private fun onLocationChanged(item: HeaderItem) {
        viewModel.onLocationChanged()
    }

    private fun onStationAction(request: MapRequest) {
        openStationsMap(request)
    }

    private fun onMessageRequested(message: String) {
        showMessage(message)
    }

    private fun onUrlRequested(url: String) {
        Browser.open(this, Uri.parse(url))
    }

    private fun onRequestLocation() {
        LocationPermissions.requestLocation(this)
    }

    private fun onPermissionResult(state: AlertData) {
        // The block passed to handleResult runs the alert's primary action when one is set.
        LocationPermissions.handleResult(this, state.permissionRequest) {
            invokePrimaryAction(state)
        }
    }

    private fun onStateChanged(state: AlertData) {
        showState(state)
    }

    private fun openStationsMap(request: MapRequest) {
        // 11 is the request code of the stations map
        if (request.requestCode == 11) {
            val intent = Intent(this, StationsMapActivity::class.java)
            // Without map params, or when the mapper returns a null bundle, nothing is opened; the
            // result comes back to onActivityResult with the same request code.
            val map = request.params?.map ?: return
            val bundle = StationBundleMapper.toBundle(map)
            if (bundle != null) {
                intent.putExtras(bundle)
                startActivityForResult(intent, request.requestCode)
            }
        }
    }

    private fun invokePrimaryAction(state: AlertData) {
        val callback = state.primaryAction ?: return
        callback()
    }

    /**
     * Rebuilds the whole list from view model state. Example: PROGRESS with two providers gives
     * header, provider, provider, loading, which is four rows.
     */
    private fun rebuildItems() {
        EventTracker.logScreenView()
        val state = viewModel.state
        val items = getProviderAdapter().items
        items.clear()
        items.add(viewModel.providerHeader)
        items.addAll(viewModel.providerItems)
        val stationItems = viewModel.stationItems
        if (state == LoadingState.PROGRESS) {
            items.add(ListItem(ItemType.TYPE_LOADING))
        } else if (state == LoadingState.ERROR) {
            // The error layout has no station header, so station clicks in this state reach the -1
            // branch of onStationClick.
            addErrorState(items, stationItems)
        } else {
            // With no stations only the add row is shown, without a station header.
            if (viewModel.stationItems.isEmpty()) {
                items.add(viewModel.addStationItem)
            } else {
                items.add(viewModel.stationHeader)
                items.addAll(stationItems)
                items.add(viewModel.addStationItem)
            }
        }
        // A full refresh is used because every row may have been replaced.
        getProviderAdapter().notifyDataSetChanged()
    }

    private fun onRefresh() {
        rebuildItems()
    }

    private fun closeScreen() {
        finish()
    }

    private fun showState(state: AlertData) {
        // Each of the three alert callbacks runs its matching action only when that action is set
        // on the AlertData.
        LocationPermissions.showAlert(this, state.permissionRequest, {
            runPrimaryAction(state)
        }, {
            runSecondaryAction(state)
        }, {
            runTertiaryAction(state)
        })
    }

    private fun runPrimaryAction(state: AlertData) {
        val callback = state.primaryAction ?: return
        callback()
    }

    private fun runSecondaryAction(state: AlertData) {
        val callback = state.secondaryAction ?: return
        callback()
    }

    private fun runTertiaryAction(state: AlertData) {
        val callback = state.tertiaryAction ?: return
        callback()
    }

    private fun showMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        // The Yes and No buttons confirm or cancel the pending removal in the view model; the
        // dialog itself is not used further.
        builder.setPositiveButton(Strings.get("Yes")) { dialog, _ -> onConfirm(dialog) }
        builder.setNegativeButton(Strings.get("No")) { dialog, _ -> onCancel(dialog) }
        builder.create().show()
    }

    private fun onConfirm(dialog: DialogInterface) {
        viewModel.confirmRemoval()
    }

    private fun onCancel(dialog: DialogInterface) {
        viewModel.cancelRemoval()
    }

    private fun createAdapter(): ProviderItemAdapter {
        return ProviderItemAdapter()
    }

    private fun getProviderAdapter(): ProviderItemAdapter {
        // The view is looked up on every call rather than cached.
        val recyclerView = findViewById<RecyclerView>(R.id.list)
        return recyclerView.adapter as ProviderItemAdapter
    }

    private fun addErrorState(items: MutableList<ListItem>, stationItems: List<StationItem>) {
        items.addAll(stationItems)
        items.add(viewModel.addStationItem)
        // The error row is placed after the add-station row, below any stations.
        items.add(ErrorItem(Strings.get("Retry"), Strings.get("Error")))
    }

    private fun scrollToItem(item: ListItem) {
        val position = getProviderAdapter().indexOf(item)
        // An item that is not in the list causes no scroll.
        if (position < 0) return
        val recyclerView = findViewById<RecyclerView>(R.id.list)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // An offset of 0 aligns the item with the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    private fun unlimited(): Boolean = YoModel.licenseManager.isUnlimited()

    override fun onStart() {
        super.onStart()
        // Until isTaskReady() is true the cached flag is left unchanged, so a later start can
        // still detect the change.
        if (!isTaskReady()) return
        // If the license changed while the screen was stopped, the cache is updated and rows are
        // redrawn without rebuilding the list.
        if (unlimited != unlimited()) {
            unlimited = unlimited()
            getProviderAdapter().notifyDataSetChanged()
        }
    }
}
