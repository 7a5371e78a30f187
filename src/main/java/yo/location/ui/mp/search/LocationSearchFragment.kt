/*
 * Hosts the location search screen and connects a LocationSearchView to a LocationSearchViewModel.
 * View events such as query, clear, voice, item clicks, menus, drag and swipe are forwarded to the
 * view model. The view model's observable properties and requests are mirrored back onto the view.
 * onCreate sets the view model's date presenter and mode flags from the arguments. onViewCreated
 * binds, observes, restores saved state, starts the view model and animates the content in, and
 * onDestroyView tears all of this down. Swipe removals show an undo snackbar, and the companion
 * builds configured instances and parses a result bundle.
 */
package yo.location.ui.mp.search

import an.ActivityTask
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import bn.LocationSearchResult
import com.google.android.material.snackbar.Snackbar
import dn.ItemContextMenu
import dn.ListItem
import en.ItemMenuEvent
import en.ItemTouchCallback
import fk.Threads
import util.Checks
import hb.BitmapLoader
import bundles.BundleMapper
import hb.DayUtils
import permissions.PermissionIntents
import bundles.StationBundleMapper
import locale.Strings
import app.ui.BaseFragment2
import tracking.ErrorTracker
import state.AppState
import yo.lib.mp.model.location.LocationManager
import rs.core.event.ChangeEvent
import rs.core.event.EventListener
import rs.core.p
import tm.DateFormatPresenter
import runtime.AppLogger
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.location.ui.mp.search.view.LocationSearchView

class LocationSearchFragment : BaseFragment2() {
    private lateinit var rootView: View

    /**
     * Built with each fragment instance; its state carries over recreation only through
     * onSaveInstanceState and the restoreState call in onViewCreated.
     */
    private val viewModel: LocationSearchViewModel = LocationSearchViewModel()
    /**
     * Dispatched when a phone rotates into portrait; its listeners are removed in onDestroyView,
     * so a host must register again after the view is recreated.
     */
    @JvmField
    val changeEvent = ChangeEvent()
    /**
     * Tracks the search view's keyboardVisibility and is written to UiOptions whenever the view
     * model reports a keyboard visibility change.
     */
    private var keyboardVisible: Boolean = false
    /**
     * The undo snackbar that is showing, or null; it is cleared by its own onDismissed callback
     * and in onStop.
     */
    private var snackbar: Snackbar? = null
    /**
     * Last known orientation, set by the touch listener and onConfigurationChanged; starting at 0
     * (ORIENTATION_UNDEFINED), the first configuration change on a phone always counts as a
     * rotation.
     */
    private var orientation: Int = 0
    /**
     * Reusable buffer that getGlobalVisibleRect fills on every touch; isEdgeTouch reads its
     * bottom.
     */
    private val visibleRect: Rect = Rect()
    private val layoutHelper: ItemContextMenu = ItemContextMenu()

    init {
        logTag = "LocationSearchFragment"
        viewModel.setConsumeBackPress(true)
        // Window insets animation is enabled only on API 30 and above.
        viewModel.setWindowInsetsAnimationEnabled(
            Build.VERSION.SDK_INT >= 30
        )
    }

    override val isReadyToShow: Boolean
        get() = false

    /**
     * The back press counts as consumed only when handleBack returns true.
     */
    override fun consumesBackPress(): Boolean {
        return viewModel.handleBack()
    }

    /**
     * Only on ACTION_DOWN while the search view has a visible area: the touch is an outside touch
     * when isEdgeTouch holds, on a landscape tablet, or on TV; it is then sent to onOutsideTouch
     * and consumed. Otherwise false is returned and the event keeps propagating.
     */
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
            override fun onTouch(
                v: View,
                event: MotionEvent
            ): Boolean {
                if (searchView.getGlobalVisibleRect(visibleRect) && event.action == MotionEvent.ACTION_DOWN) {
                    orientation = this@LocationSearchFragment.resources.configuration.orientation
                    val isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    if (!isEdgeTouch(event)
                        && !((AppState.isTablet() && isLandscape) || AppState.isTv())
                    ) {
                        return false
                    }
                    getViewModel().onOutsideTouch()
                    return true
                }
                return false
            }

            // True for a touch below the search view that is away from the screen's side edges
            private fun isEdgeTouch(event: MotionEvent): Boolean {
                // Below API 29, any touch under the search view's bottom counts, without checking
                // the side edges.
                if (Build.VERSION.SDK_INT < 29 && event.rawY > visibleRect.bottom) {
                    return true
                }
                // If the band works out to 144 px on a screen 1080 px wide, a touch with rawX 1000
                // falls past 936 and counts as a right-edge touch.
                val edgeWidth = DayUtils.dpToPx(activity, 48).toFloat()
                val hostActivity = checkNotNull(activity)
                val screenSize = Checks.getScreenSize(hostActivity)
                val isLeftOrRight: Boolean = (event.rawX < edgeWidth) || (event.rawX > screenSize.x - edgeWidth)
                return event.rawY > visibleRect.bottom && !isLeftOrRight
            }
        }

    /**
     * Looked up on every access and cast, so it throws before createView assigns rootView or when
     * the id does not resolve to a LocationSearchView.
     */
    private val searchView: LocationSearchView
        get() = rootView.findViewById(an.R.id.search_view) as LocationSearchView

    private val contentView: View
        get() = rootView.findViewById(an.R.id.search_container)

    /**
     * Every argument getter falls back to false or 0 when the arguments or the key are missing.
     */
    private val initialHomeSearch: Boolean
        get() = this.arguments?.getBoolean("initial_home_search") ?: false

    private val personalAdsEnabled: Boolean
        get() = this.arguments?.getBoolean("personal_ads_enabled") ?: false

    private val pickerMode: Boolean
        get() = this.arguments?.getBoolean("is_picker_mode") ?: false

    private val customLayout: Int
        get() = this.arguments?.getInt("custom_layout") ?: 0

    /**
     * rootView must be assigned here, because every view getter reads it; a custom_layout of 0
     * selects the default layout.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLogger.log(logTag, "doCreateView")
        val resourceId = if (this.customLayout > 0) this.customLayout else an.R.layout.location_search_fragment
        val view = inflater.inflate(resourceId, container, false)
        rootView = view
        return view
    }

    /**
     * Tablets and unchanged orientations only record the new value. On a phone, rotating into
     * landscape widens the search view to 420 via dpToPx. Rotating into portrait dispatches
     * changeEvent and leaves the width as it was. Example: stored 1 (portrait), new 2: the width
     * is set and no event fires; back to 1: the event fires.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isTablet = resources.getBoolean(hq.R.bool.is_tablet)
        val orientation = resources.configuration.orientation
        if (isTablet || (this.orientation == orientation)) {
            this.orientation = orientation
            return
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val view = searchView
            val layoutParams = view.layoutParams
            layoutParams.width = DayUtils.dpToPx(context, 420)
            view.layoutParams = layoutParams
        }
        onOrientationChanged(orientation)
        this.orientation = orientation
    }

    /**
     * Only a change to portrait dispatches; every other orientation returns early.
     */
    private fun onOrientationChanged(orientation: Int) {
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return
        }
        p(logTag, "onOrientationChangedTo: $orientation reopening search")
        changeEvent.dispatch()
    }

    private val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * Needs an attached activity. The mode flags are set here, before onViewCreated starts the
     * view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment2>.onCreate(savedInstanceState)
        val activity = requireActivity()
        val dateFormatPresenter = DateFormatPresenter(activity, Threads.main)
        viewModel.setDateFormatPresenter(dateFormatPresenter)

        AppLogger.log(logTag, "onCreate: isInitialHomeSearch=${initialHomeSearch}")
        viewModel.setInitialHomeSearch(initialHomeSearch)
        viewModel.setPickerMode(pickerMode)
    }

    /**
     * Tears down in this order: the view model, the context menu, the root touch listener, the
     * search view, then the changeEvent listeners, all before the base class runs.
     */
    override fun onDestroyView() {
        AppLogger.log(this.logTag, "onDestroyView")
        viewModel.detach()
        viewModel.dispose()
        layoutHelper.release()
        rootView.setOnTouchListener(null)
        searchView.dispose()
        changeEvent.removeAll()
        super<BaseFragment2>.onDestroyView()
    }

    /**
     * The view model fills an ordered map, which StationBundleMapper writes into the bundle;
     * onViewCreated reads it back with BundleMapper.readMap.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val map = LinkedHashMap<String, Any?>()
        viewModel.saveState(map)
        StationBundleMapper.writeToBundle(map, outState)
    }

    /**
     * resultsAdapter is the ItemTouchHelper wrapped around suggestionsAdapter; both are rebuilt on
     * each bindSearchView call.
     */
    private var resultsAdapter: ItemTouchHelper? = null
    private var suggestionsAdapter: ItemTouchCallback? = null

    /**
     * Observers are attached before restoreState and start so that they see every change those
     * calls publish.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<BaseFragment2>.onViewCreated(view, savedInstanceState)
        AppLogger.log(this.logTag, "onViewCreated")
        val context = requireContext()
        val notch = BitmapLoader.hasDisplayCutout(context)
        if (notch) {
            // Only on devices with a display cutout: the top and bottom padding follow the
            // combined system bar and cutout insets, the side padding is kept, and the insets are
            // returned for children.
            ViewCompat.setOnApplyWindowInsetsListener(view) { _: View, insets: WindowInsetsCompat ->
                val cutout = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                view.setPadding(view.paddingLeft, cutout.top, view.paddingRight, cutout.bottom)
                insets
            }
        }

        // At creation, tablets and landscape phones get the 420-wide search view; later rotations
        // are handled by onConfigurationChanged.
        val isTablet = resources.getBoolean(hq.R.bool.is_tablet)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isTablet || isLandscape) {
            val layoutParams = searchView.layoutParams
            layoutParams.width = DayUtils.dpToPx(context, 420)
            searchView.layoutParams = layoutParams
        }

        this.rootView.setOnTouchListener(touchListener)

        this.bindSearchView()
        this.observeViewModel()
        // The keyboard choice persisted in UiOptions is restored, so the screen reopens with the
        // keyboard as the user left it.
        var keyboardVisible = UiOptions.Hud.locationSearchController.isKeyboardVisible
        this.keyboardVisible = keyboardVisible
        viewModel.setKeyboardVisible(keyboardVisible)
        if (savedInstanceState != null) {
            val bundle = BundleMapper.readMap(savedInstanceState)
            viewModel.restoreState(bundle)
        }
        viewModel.start()

        this.searchView.show(true)
        if (this.keyboardVisible) {
            this.searchView.showKeyboard()
        }
        // The state is set directly on the view; any later state emitted by the view model
        // replaces it through the state listener.
        if (this.initialHomeSearch && !this.locationManager.isGeoLocationEnabled()) {
            this.searchView.setState(LocationSearchViewModel.State.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION)
        }
        this.rootView.visibility = View.VISIBLE
        val contentView = this.contentView
        // The content view is animated in over a duration of 300.
        val animator = pr.ViewAnimator(contentView)
        animator.setDuration(300)
        animator.start()
    }

    private fun bindSearchView() {
        val searchView = this.searchView

        searchView.setPersonalizedAdsEnabled(personalAdsEnabled)
        // The view model is bound only once per view, but the listeners below are added on every
        // call.
        if (!searchView.isBound) {
            searchView.bind(viewModel)
        }

        searchView.keyboardVisibility.addListener { keyboardVisible: Boolean ->
            this.keyboardVisible = keyboardVisible
        }
        searchView.onBack.addListener { viewModel.handleBack() }
        searchView.onQueryChange.addListener { value: String -> viewModel.onQueryChange(value) }
        searchView.onClear.addListener { viewModel.onClearClick() }
        searchView.onVoice.addListener { viewModel.onVoiceClick() }
        searchView.searchViewItemCallback.onLocationClick.addListener { item: ListItem ->
            viewModel.selectLocation(item as LocationListItem)
        }
        // The once-listener on menuItems is registered before onItemMenuOpen runs, so it is
        // already in place when that call publishes the menu items.
        searchView.searchViewItemCallback.onMenuClick.addListener { e: ItemMenuEvent ->

            viewModel.menuItems.addOnceListener { items ->
                val activity = requireActivity()
                val layoutHelper: ItemContextMenu = this.layoutHelper
                // After the menu closes, the list scrolls back to the item only if it is still
                // present, since indexOf returns -1 once the item is gone.
                layoutHelper.onDismiss.addOnceListener {
                    val itemIndex = viewModel.items.current.indexOf(e.item)
                    if (itemIndex >= 0) this.searchView.scrollToPosition(itemIndex)
                }
                layoutHelper.show(activity, e.anchor, items)
                // The selected menu index is passed along with the item whose menu was opened.
                layoutHelper.onItemSelected.subscribe(EventListener.create { index: Int ->
                    viewModel.onItemMenuSelected(index,
                        e.item as LocationListItem
                    )
                })
            }

            viewModel.onItemMenuOpen((e.item as LocationListItem))
        }
        searchView.searchViewItemCallback.onItemClick.addListener { item: ListItem ->
            viewModel.onItemClick(item)

        }
        searchView.searchViewItemCallback.onItemActionClick.addListener { item ->
            viewModel.onItemActionClick(item)
        }
        searchView.searchViewItemCallback.onItemSecondaryClick.addListener { item: ListItem ->
            viewModel.onItemSecondaryClick(item)
        }
        searchView.onCurrentLocation.addListener { viewModel.onCurrentLocationClick() }
        searchView.setVoiceEnabled(PermissionIntents.isVoiceInputAvailable(requireContext()))

        val suggestionsAdapter = ItemTouchCallback()
        this.suggestionsAdapter = suggestionsAdapter
        val resultsAdapter = ItemTouchHelper(suggestionsAdapter)
        this.resultsAdapter = resultsAdapter

        // Drag positions are converted with toListIndex before moveItem; swipe positions below are
        // passed to removeItem as they are.
        suggestionsAdapter.setOnItemMoveListener { fromPosition: Int, toPosition: Int ->
            viewModel.moveItem(viewModel.toListIndex(fromPosition), viewModel.toListIndex(toPosition))
        }
        suggestionsAdapter.setOnItemSwipeListener { position: Int ->
            val items = viewModel.items.current
            AppLogger.log(this.logTag,"onItemSwipe: list items=${viewModel.items.current}")
            // An out-of-range position, such as 3 with 3 items, records the state and both counts
            // as crash-report keys before removeItem runs.
            if(position > items.size - 1) {
                ErrorTracker.setCustomKey("searchState", viewModel.state.current.ordinal)
                ErrorTracker.setCustomKey("searchViewItemsCount", this.searchView.itemCount)
                ErrorTracker.setCustomKey("listItemCount", viewModel.items.current.size)
            }

            viewModel.removeItem(position)
        }

        searchView.attachItemTouchHelper(resultsAdapter)
    }

    override fun onResume() {
        super<BaseFragment2>.onResume()
        viewModel.onResume()
    }

    /**
     * The snackbar and context menu are dismissed so that neither outlives the visible fragment.
     */
    override fun onStop() {
        snackbar?.dismiss()
        this.snackbar = null
        this.layoutHelper.dismiss()
        super<BaseFragment2>.onStop()
    }

    private fun observeViewModel() {
        // Persists the fragment's keyboardVisible field and ignores the value carried by the
        // event.
        viewModel.onKeyboardVisibilityChange.addListener { _: Boolean ->
            UiOptions.Hud.locationSearchController.isKeyboardVisible = this.keyboardVisible
        }
        viewModel.items.addListener { list: List<*> ->
            searchView.setItems(list)
        }
        viewModel.progress.addListener { value: Int ->
            searchView.setProgress(value)
        }
        viewModel.scrollPosition.addListener { position: Int ->
            this.scrollToPosition(position)
        }
        viewModel.removedPosition.addListener { position: Int ->
            this.searchView.notifyItemRemoved(position)
        }
        // The range must hold at least two entries; the first two are passed as the visible range.
        viewModel.visibleRange.addListener { range: Array<Int> ->
            this.searchView.setVisibleRange(range[0], range[1])
        }
        viewModel.state.addListener { value: LocationSearchViewModel.State ->
            this.searchView.setState(value)
        }
        viewModel.focus.onChange.addListener { value: FocusedItem ->
            this.searchView.setFocusedItem(value)
        }
        viewModel.editorHint.addListener { value: String ->
            this.searchView.setEditorHint(value)
        }
        viewModel.suggestion.addListener { value: String ->
            this.searchView.setSuggestion(value)
        }
        viewModel.cityFilter.addListener { value: String ->
            this.searchView.setCityFilter(value)
        }
        viewModel.countryFilter.addListener { value: String ->
            this.searchView.setCountryFilter(value)
        }
        viewModel.hideProgressRequest.addListener {
            this.searchView.hideProgress()
        }
        viewModel.showKeyboardRequest.addListener {
            this.searchView.showKeyboard()
        }
        viewModel.hideKeyboardRequest.addListener {
            this.searchView.hideKeyboard(true)
        }
        viewModel.onAction.addListener { value: sr.ActionEvent ->
            this.handleNavigation(value)
        }
        viewModel.taskRequest.addListener {
            runStartupTask()
        }

        viewModel.searchText.addListener { value: String ->
            this.searchView.setText(value) }

        viewModel.setOnItemRemoved { position: Int, item: LocationListItem -> showUndoSnackbar(position, item) }
    }


    /**
     * Only an action whose id equals 11 calls Checks.openAppSettings; all other ids are ignored.
     */
    private fun handleNavigation(change: sr.ActionEvent) {
        if (change.id == 11) {
            Checks.openAppSettings(this.requireActivity())
        }
    }

    /**
     * Each request starts a fresh ScheduledTask, which reports completion back to the view model.
     */
    private fun runStartupTask() {
        ScheduledTask(requireActivity()).start()
    }

    fun getViewModel(): LocationSearchViewModel {
        return viewModel
    }

    private fun scrollToPosition(position: Int) {
        searchView.scrollToPosition(position)
    }

    /**
     * Any snackbar already showing is dismissed before the new one. The keyboard is hidden so the
     * snackbar is visible. keyboardVisible is then reset to the value read before hiding,
     * overriding any update that the hide causes through the keyboardVisibility listener.
     */
    private fun showUndoSnackbar(position: Int, item: LocationListItem) {
        val snackbarWasShowing = this.snackbar != null
        if (this.snackbar != null) {
            snackbar!!.dismiss()
        }
        this.snackbar = null
        AppLogger.log(this.logTag, "showSnackbar: " + item.id + ", previous visible " + snackbarWasShowing)
        this.searchView.notifyItemRemoved(position)
        val view = this.searchView.keyboardVisibility
        // The cast throws if the keyboard visibility value is null or not a Boolean.
        val wasKeyboardVisible = view.value as Boolean
        this.searchView.hideKeyboard(true)
        this.keyboardVisible = wasKeyboardVisible
        val snackbarItem = item
        val callback: Snackbar.Callback = object : Snackbar.Callback() {
            private var alreadyHandled = false

            override fun onShown(snackbar: Snackbar) {
                AppLogger.log(logTag, "showSnackbar: shown " + snackbarItem.id)
                this@LocationSearchFragment.snackbar = snackbar
            }

            override fun onDismissed(snackbar: Snackbar, event: Int) {
                // A dismissal caused by the Undo action is the only one treated as undone.
                val isUndone =
                    event == DISMISS_EVENT_ACTION
                AppLogger.log(
                    logTag,
                    "showSnackbar: dismiss for " + snackbarItem.id + ", cancelled " + isUndone + ", event=" + event
                )
                this@LocationSearchFragment.snackbar = null
                if (isUndone) return
                if (alreadyHandled) {
                    return
                }
                alreadyHandled = true
            }
        }
        // The snackbar is anchored to the search view with translated texts; Undo restores the
        // item at its original position through undoRemove.
        val snackbar = Snackbar.make(
            searchView,
            Strings.translate("Delete"),
            Snackbar.LENGTH_SHORT
        )
            .setAction(
                Strings.translate("Undo")
            ) { view -> onUndoClick(position, item, view) }
            .addCallback(callback)
        snackbar.show()
        // It is stored at once, as well as in onShown, so a second removal that comes before this
        // one appears still dismisses it.
        this.snackbar = snackbar
    }

    private fun onUndoClick(position: Int, item: LocationListItem, v: View) {
        viewModel.undoRemove(position, item)
    }

    private inner class ScheduledTask(activity: FragmentActivity) : ActivityTask(activity) {
        override fun onComplete() {
            getViewModel().onTaskComplete()
        }

    }

    companion object {
        /**
         * This instance sets no picker mode and no custom layout, so the default layout is
         * inflated.
         */
        fun newInstance(
            initialHomeSearch: Boolean,
            isPersonalAdsEnabled: Boolean,
        ): LocationSearchFragment {
            val args = Bundle()
            args.putBoolean("initial_home_search", initialHomeSearch)
            args.putBoolean("personal_ads_enabled", isPersonalAdsEnabled)
            val fragment = LocationSearchFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Picker mode with the picker layout; initial home search and personalized ads read as
         * false.
         */
        fun newPickerInstance(): LocationSearchFragment {
            val args = Bundle()
            args.putBoolean("is_picker_mode", true)
            args.putInt("custom_layout", an.R.layout.location_picker_fragment)
            val fragment = LocationSearchFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The location id is read through BundleMapper; the two flags default to false when their
         * keys are absent.
         */
        fun parseResult(bundle: Bundle): LocationSearchResult {
            val result = LocationSearchResult()
            result.setLocationId(
                BundleMapper.readString(
                    bundle,
                    "extra_location_id"
                )
            )
            result.setLocationChanged(bundle.getBoolean("exta_location_changed", false))
            result.setLocationRenamed(bundle.getBoolean("extra_location_renamed", false))
            return result
        }
    }
}
