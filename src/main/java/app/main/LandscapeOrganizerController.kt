/*
 * Runs the landscape organizer overlay inside MainFragment: it adds, shows, hides, restores and
 * removes the organizer fragment in the host's child fragment manager, and the categories fragment
 * nested inside it. Each step gets the organizer's view model again through ViewModelProvider with
 * ViewModelFactory.instance, then wires its result, remove and "more" callbacks back into this
 * controller. A result goes from handleResult to applyResult, which hides or removes the organizer
 * and then calls the open call's callback, or keeps the result in pendingResult until the host
 * resumes. onViewRestored rebinds and hides a visible organizer, and restorePendingState shows it
 * again.
 */
package app.main

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.services.Host
import config.BuildFlags
import fj.LandscapeCategoriesViewModel
import bundles.BundleMapper
import bundles.StationBundleMapper
import rs.core.event.EventListener
import rs.core.event.createListener
import rs.core.p
import launch.LaunchParams
import ti.LandscapeCategoriesFragment
import tj.LandscapeOrganizerViewModel
import tj.OrganizerItem
import runtime.AppLogger
import tracking.ErrorTracker
import tracking.EventTracker
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.ViewModelFactory
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * Keeps no fragment references: every method finds the organizer and categories fragments again by
 * container id, so the controller keeps working with fragments the fragment manager recreated.
 */
class LandscapeOrganizerController(host: MainFragment) {

    /**
     * requireActivity throws while the host isn't attached; analytics and the restore toast go
     * through this.
     */
    private val hostActivity: Activity
        get() = getHostFragmentValue().requireActivity()

    val hostFragment: MainFragment = host

    /**
     * Set when a restored organizer was hidden; restorePendingState() shows it again.
     */
    var pendingRestore = false

    private var destroyed = false

    /**
     * Number of attached LandscapeOrganizerFragment instances; only one is allowed.
     */
    private var fragmentCounter = 0

    /**
     * Holds a result that arrived while the host wasn't resumed, so hiding and removal have
     * already happened and only delivery waits. MainFragment.onResume calls applyPendingResult,
     * and applyResult clears this before it calls the callback.
     */
    var pendingResult: LandscapeOrganizerResult? = null
    /**
     * The callback of the last openLandscapeOrganizer call that found no visible organizer; it
     * starts as null, and a null callback means a result is applied without notifying anyone.
     */
    private var onResult: ((LandscapeOrganizerResult) -> Unit)? = null

    /**
     * Kept in a field so that bindViewModel can find the same function instance with contains and
     * add it once; checkNotNull throws if the view model emits null params.
     */
    private val onMoreClick: (LaunchParams?) -> Unit = {
        handleMoreClick(checkNotNull(it))
    }

    /**
     * Added to the organizer's actionEvent; it is a field so unbindViewModel can remove the same
     * instance, and through MainFragment it pauses Host while another activity covers the screen.
     */
    private val onBeforeActivityOpen = EventListener<Any?> {
        p("LandscapeOrganizerController.onBeforeActivityOpen()")
        getHostFragmentValue().onBeforeNativeActivityOpen()
    }

    /**
     * Native window activity is closed and the activity that started it appears on top.
     */
    private val onAfterActivityClosed = EventListener<Any?> {
        p("LandscapeOrganizerController.onAfterActivityClosed()")
        // Unpauses Host, matching the pause in onBeforeActivityOpen.
        getHostFragmentValue().onAfterNativeActivityClosed()
    }


    /**
     * Hides first in every case. A modified or invalidated result also removes the fragment, so
     * the next open builds a new organizer instead of showing the old one again.
     */
    private fun applyResult(result: LandscapeOrganizerResult) {
        hideOrganizer()

        if (result.isLandscapeModified || result.isInvalidated) {
            removeLandscapeOrganizer()
        }

        // Delivery needs a resumed host, because onAfterNativePopupClosed uses requireActivity for
        // the action bar. Example: a result arrives while paused and is stored; onResume calls
        // applyResult again, where the hide finds nothing visible, removal finds no fragment, and
        // the callback runs.
        if (!getHostFragmentValue().isResumedState) {
            pendingResult = result
            return
        }

        // Cleared before the callback runs, so a later applyPendingResult cannot deliver the same
        // result twice.
        pendingResult = null

        getHostFragmentValue().onAfterNativePopupClosed()
        // Undoes the contrast enforcement that showOrganizer turns on; the window property exists
        // only from API level 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getHostFragmentValue().requireActivity().window.isNavigationBarContrastEnforced = false
        }
        onResult?.invoke(result)
    }


    /**
     * Clearing pendingRestore keeps restorePendingState from showing again an organizer that was
     * just closed, and the null screen name ends the analytics screen that showOrganizer started.
     */
    private fun hideOrganizer() {
        pendingRestore = false
        Host.analytics.trackScreen(hostActivity, null)
        val manager = getHostFragmentValue().childFragmentManager
        val fragment = manager.findFragmentById(R.id.landscape_organizer_container)

        // commitNowAllowingStateLoss hides synchronously, so isVisible and isHidden checks made right
        // after see the new state, and it hides after the host's state is saved too.
        if (fragment != null && fragment.isVisible) {
            manager.beginTransaction()
                .hide(fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Runs on attach, on reopening an existing fragment and after a view restore, so the
     * more-click listener is guarded against duplicates; unbindViewModel clears the listeners
     * again.
     */
    private fun bindViewModel(fragment: Fragment) {
        val model = ViewModelProvider(fragment, ViewModelFactory.instance)
            .get(LandscapeOrganizerViewModel::class.java)
        model.setOnResult(::handleResult)
        model.setOnRemove(::removeOrganizerCallback)
        if (!model.listeners.contains(onMoreClick)) {
            model.listeners.add(onMoreClick)
        }
    }

    /**
     * Called for the categories fragment's item event; the organizer is looked up again when the
     * event fires, and checkNotNull throws if it is gone by then.
     */
    private fun dispatchItem(item: OrganizerItem) {
        val organizerFragment = checkNotNull(findOrganizerFragment())
        ViewModelProvider(organizerFragment, ViewModelFactory.instance)
            .get(LandscapeOrganizerViewModel::class.java)
            .openItem(item)
    }

    private fun handleMoreClick(params: LaunchParams) {
        showCategories(params)
    }

    /**
     * Hides the organizer's menu items while categories are shown, and handleBackPress shows them
     * again when it closes them.
     */
    private fun showCategories(params: LaunchParams) {
        this.findOrganizerFragment()?.setMenuVisibility(false)
        val fragment = LandscapeCategoriesFragment()
        val bundle = StationBundleMapper.toBundle(params.map)
        // Logs the UTF-8 byte size of the categoryItem string, which is "[]" when the key is
        // missing.
        if (BuildFlags.debugLog) {
            p("LandscapeOrganizerController", "onMoreClick: parcel size=${params.getString("categoryItem", "[]").encodeToByteArray().size}")
        }
        fragment.arguments = bundle
        val organizerFragment = checkNotNull(this.findOrganizerFragment())
        // commitNow adds the fragment synchronously, so findCategoriesFragment inside
        // observeCategories finds it; with an asynchronous commit it would return null and nothing
        // would be subscribed.
        organizerFragment.childFragmentManager.beginTransaction()
            .replace(R.id.landscape_categories_fragment, fragment)
            .commitNow()
        observeCategories()
    }


    /**
     * Reuses an existing organizer fragment unless its view model asks for a rebuild for the new
     * params. fragmentCounter goes from 0 to 1 when a fragment is added and back down when its
     * detach event fires, and while it is 1 this method adds no second fragment and returns.
     */
    private fun showOrganizer(bundle: Bundle) {
        AppLogger.info(TAG, "showLandscapeOrganizer")
        Host.analytics.trackScreen(hostActivity, "Landscape Organizer")
        val manager = getHostFragmentValue().childFragmentManager
        var fragment = manager.findFragmentById(R.id.landscape_organizer_container)
        if (fragment != null) {
            val params = LaunchParams(BundleMapper.toMap(bundle))
            val newParams = LandscapeOrganizerViewModel.createParams(params)

            val viewModel: LandscapeOrganizerViewModel = ViewModelProvider(
                fragment,
                ViewModelFactory.instance
            ).get(LandscapeOrganizerViewModel::class.java)
            // When a rebuild is needed, the old organizer is removed synchronously and fragment is
            // set to null, so the creation branch below adds a new one.
            val loRebuildRequired = viewModel.requiresRebuild(newParams) && fragment != null
            if (loRebuildRequired) {
                removeLandscapeOrganizer()
                fragment = null
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getHostFragmentValue().requireActivity().window.isNavigationBarContrastEnforced = true
        }

        if (fragment == null) {
            if (fragmentCounter >= 1) {
                return
            }
            fragmentCounter++
            val newFragment = LandscapeOrganizerFragment()
            val consentController = YoModel.ad.consentController
            // Without a consent controller, personalized ads count as disabled.
            val isPersonalized = consentController?.isPersonalizedAdsEnabled ?: false
            bundle.putBoolean("enable_personalized_ads", isPersonalized)
            newFragment.arguments = bundle
            // commit below is asynchronous, so the view model is bound in the attach event, once
            // the new fragment is attached.
            newFragment.attachEvent.add(createListener { attached: Fragment ->
                onOrganizerAttached(newFragment, attached)
            })
            newFragment.detachEvent.add(::onOrganizerDetached)
            newFragment.actionEvent.add(onBeforeActivityOpen)
            newFragment.resultEvent.add(onAfterActivityClosed)
            // A new fragment is added visible with the bundle as its arguments, so it doesn't go
            // through restoreOrganizer.
            manager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.landscape_organizer_container, newFragment)
                .commit()
            return
        }
        // An existing, possibly hidden, fragment is rebound, then restoreOrganizer passes it the
        // new params and shows it.
        bindViewModel(fragment)
        restoreOrganizer(bundle)
    }

    private fun onOrganizerAttached(fragment: LandscapeOrganizerFragment, event: Fragment) {
        bindViewModel(fragment)
    }

    /**
     * A fragment that detaches should bring the counter to 0. Strict builds throw through check
     * when it doesn't; other builds report it. Example: two fragments added, one detaches, the
     * counter is 1 and an error with fragmentCounter=1 is reported.
     */
    private fun onOrganizerDetached(ignore: Fragment) {
        fragmentCounter--
        val v = fragmentCounter
        check(v == 0 || !BuildFlags.strict)
        if (v > 0) {
            ErrorTracker.setCustomKey("fragmentCounter", fragmentCounter)
            ErrorTracker.report(IllegalStateException("More than one fragment attached to the model"))
        }
    }

    /**
     * Does nothing without an organizer. restorePendingState passes an empty Bundle, which yields
     * empty params, and the show uses an asynchronous commit.
     */
    private fun restoreOrganizer(bundle: Bundle) {
        val fragment = findOrganizerFragment() ?: return
        val model = ViewModelProvider(
            fragment, ViewModelFactory.instance
        ).get(LandscapeOrganizerViewModel::class.java)
        val params = LaunchParams(BundleMapper.toMap(bundle))
        model.startParams(LandscapeOrganizerViewModel.createParams(params))
        if (findCategoriesFragment() != null) {
            observeCategories()
        }
        getHostFragmentValue().childFragmentManager.beginTransaction().show(fragment).commit()
    }

    private fun observeCategories() {
        val categoriesFragment = findCategoriesFragment() ?: return

        // The categories view model comes from the provider's default factory, scoped to the
        // categories fragment, while the organizer's uses ViewModelFactory.instance.
        val categoriesViewModel =
            ViewModelProvider(categoriesFragment).get(LandscapeCategoriesViewModel::class.java)
        val organizerFragment = checkNotNull(this.findOrganizerFragment())
        val viewModel = ViewModelProvider(
            organizerFragment,
            ViewModelFactory.instance
        ).get(LandscapeOrganizerViewModel::class.java)

        // items, option and itemClick stay subscribed, while item and query are addOnce and react
        // to their first emission only. Clearing first leaves one listener each, however often the
        // organizer is reopened.
        listOf(categoriesViewModel.items, categoriesViewModel.option, categoriesViewModel.item, categoriesViewModel.query,
            categoriesViewModel.itemClick).forEach { it.removeAll() }
        categoriesViewModel.items.add { items -> applyItems(viewModel, items) }
        categoriesViewModel.option.add { selectOption(viewModel, it) }
        // item events are forwarded to dispatchItem, which opens the item in the organizer's view
        // model.
        categoriesViewModel.item.addOnce(createListener { item: OrganizerItem -> dispatchItem(item) })
        categoriesViewModel.query.addOnce { onQueryChanged(viewModel, it) }

        categoriesViewModel.itemClick.add { applyItem(viewModel, it) }
    }

    private fun removeOrganizerCallback() {
        removeLandscapeOrganizer()
    }

    private fun handleResult(it: LandscapeOrganizerResult) {
        applyResult(it)
    }

    private fun applyItem(viewModel: LandscapeOrganizerViewModel, it: OrganizerItem) {
        viewModel.onItemSelected(it)
    }

    private fun applyItems(viewModel: LandscapeOrganizerViewModel, items: List<OrganizerItem>) {
        viewModel.onItemsLoaded(items)
    }

    private fun selectOption(viewModel: LandscapeOrganizerViewModel, it: OrganizerItem) {
        viewModel.selectOption(it)
    }

    private fun onQueryChanged(viewModel: LandscapeOrganizerViewModel, it: String) {
        viewModel.onQueryChanged(it)
    }

    /**
     * Clears every listener in the view model's list, not only onMoreClick, and removes the two
     * activity listeners; the result and remove callbacks set in bindViewModel are left as they
     * are.
     */
    private fun unbindViewModel() {
        val organizerFragment = findOrganizerFragment() ?: return
        ViewModelProvider(organizerFragment, ViewModelFactory.instance)
            .get(LandscapeOrganizerViewModel::class.java)
            .listeners.clear()
        organizerFragment.actionEvent.remove(onBeforeActivityOpen)
        organizerFragment.resultEvent.remove(onAfterActivityClosed)
    }

    private fun findCategoriesFragment(): LandscapeCategoriesFragment? {
        val parent = findOrganizerFragment() ?: return null
        // The categories fragment is nested in the organizer's own child manager; the cast throws
        // if that container holds another fragment type.
        return parent.childFragmentManager.findFragmentById(
            R.id.landscape_categories_fragment
        ) as LandscapeCategoriesFragment?
    }

    private fun findOrganizerFragment(): LandscapeOrganizerFragment? {
        val manager = getHostFragmentValue().childFragmentManager
        return manager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?
    }


    /**
     * When no organizer is visible, the callback is replaced and the bundle gets the selected
     * location's landscape id first; extras are put in after it, so an extras key
     * "selectedLandscapeId" overrides it. A hidden organizer goes through showOrganizer and is
     * reused there.
     */
    fun openLandscapeOrganizer(extras: Bundle?, callback: ((LandscapeOrganizerResult) -> Unit)?) {
        AppLogger.info(TAG, "openLandscapeOrganizer")
        val organizerFragment = findOrganizerFragment()
        // Already visible: only the params are updated, and the callback, statistics and selected
        // landscape are left unchanged. A null extras bundle counts as empty.
        if (organizerFragment != null && !organizerFragment.isHidden) {
            // Shows the organizer's menu items again, which an open categories fragment may have
            // hidden.
            organizerFragment.setMenuVisibility(true)
            AppLogger.error(TAG, "openLandscapeOrganizer: skipping. Already opened!")
            // update values
            val viewModel = ViewModelProvider(
                organizerFragment, ViewModelFactory.instance
            ).get(LandscapeOrganizerViewModel::class.java)
            viewModel.updateParams(LandscapeOrganizerViewModel.createParams(LaunchParams(BundleMapper.toMap(extras ?: Bundle.EMPTY))))
            return
        }
        onResult = callback
        EventTracker.logEvent("open_landscape_organizer", null)
        val locationInfo = Host.model.locationInfo
        val id = YoModel.landscapeManager.findLandscapeIdForLocationId(locationInfo.locationId)
        val bundle = Bundle()
        bundle.putString("selectedLandscapeId", id)
        extras?.let { bundle.putAll(it) }
        p("openLandscapeOrganizer(), before native-window open")
        getHostFragmentValue().onBeforeNativeActivityOpen()
        showOrganizer(bundle)
    }

    /**
     * Returns true when the press was consumed: by closing categories, by the organizer itself, or
     * by hiding the organizer.
     */
    fun handleBackPress(): Boolean {
        // Order of handling: an open categories fragment closes first, then the organizer's own
        // back handling, then the organizer hides. A missing or invisible organizer returns false,
        // so MainFragment goes on to its back stack.
        val organizerFragment = findOrganizerFragment() ?: return false
        if (!organizerFragment.isVisible) {
            return false
        }
        val categoriesFragment =
            findCategoriesFragment()
        if (categoriesFragment != null) {
            this.findOrganizerFragment()?.setMenuVisibility(true)
            organizerFragment.childFragmentManager.beginTransaction().remove(
                categoriesFragment
            ).commitNow()
            return true
        }
        if (organizerFragment.consumesBackPress()) {
            return true
        }
        // Closing with back delivers no result to onResult; it only unpauses, gives the toolbar
        // back and hides.
        getHostFragmentValue().onAfterNativePopupClosed()
        hideOrganizer()
        return true
    }

    /**
     * Only the listeners are detached; the organizer fragment stays in the fragment manager for
     * onViewRestored to pick up.
     */
    fun onDestroyView() {
        AppLogger.info(TAG, "onDestroyView")
        destroyed = true
        unbindViewModel()
    }

    /**
     * Shows the organizer that onViewRestored hid, with empty params, and clears the flag so it
     * happens once.
     */
    fun restorePendingState() {
        if (pendingRestore) {
            restoreOrganizer(Bundle())
            pendingRestore = false
        }
    }


    /**
     * Also called through the view model's remove callback. The synchronous commit means
     * findOrganizerFragment returns null right away, which the rebuild path in showOrganizer
     * relies on, and it still works after the host's state was saved.
     */
    fun removeLandscapeOrganizer() {
        AppLogger.error(TAG, "removeLandscapeOrganizer")
        if (findOrganizerFragment() == null) {
            return
        }
        unbindViewModel()
        val fragmentTransaction = getHostFragmentValue().childFragmentManager.beginTransaction()
        fragmentTransaction.remove(checkNotNull(findOrganizerFragment())).commitNowAllowingStateLoss()
    }

    /**
     * Called from MainFragment.onResume; does nothing when no result is waiting.
     */
    fun applyPendingResult() {
        pendingResult?.let { applyResult(it) }
    }

    private fun getHostFragmentValue(): MainFragment {
        return hostFragment
    }

    /**
     * A fragment restored by the fragment manager has none of this controller's listeners, so they
     * are added again. A visible one is hidden at once and pendingRestore is set, which leaves
     * showing it to restorePendingState.
     */
    fun onViewRestored() {
        val organizerFragment = findOrganizerFragment()
        if (organizerFragment != null) {
            bindViewModel(organizerFragment)
            organizerFragment.actionEvent.add(onBeforeActivityOpen)
            organizerFragment.resultEvent.add(onAfterActivityClosed)
            if (!organizerFragment.isHidden) {
                if (BuildFlags.showRestoreToast) {
                    Toast.makeText(hostActivity, "Landscape organizer restored and visible", Toast.LENGTH_LONG).show()
                }
                getHostFragmentValue().childFragmentManager.beginTransaction().hide(organizerFragment).commitNow()
                pendingRestore = true
            }
        }
        val categoriesFragment = findCategoriesFragment()
        if (categoriesFragment != null) {
            observeCategories()
        }

    }

    companion object {
        private const val TAG = "LandscapeOrganizerController"
    }

}
