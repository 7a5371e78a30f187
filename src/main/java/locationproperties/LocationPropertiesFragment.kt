/*
 * Builds the location properties screen in code as a vertical column of buttons, switches and text
 * views. Each of these listens to an observable of LocationPropertiesViewModel. Clicks go to the
 * view model, and the view model answers through events that this fragment turns into dialogs,
 * toasts, permission requests and activity launches. createView wires every listener and event
 * before it calls setPermissions and then onViewCreated, so values the view model publishes at
 * start already reach the views. Results from launched activities and from permission prompts come
 * back through the deprecated callbacks and are handed to the view model.
 */
package locationproperties

import app.forecast.ForecastLocationStore
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.BaseFragment2
import fk.DefaultPermissions
import fk.PermissionCallback
import locale.Strings
import rh.SeasonsCatalog
import sr.ActionEvent
import util.Checks
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.host.ui.options.LocationWeatherSettingsActivity
import yo.lib.mp.model.YoModel

/**
 * The location properties screen: a row for each thing LocationPropertiesViewModel offers.
 */
class LocationPropertiesFragment : BaseFragment2() {
    /**
     * Created with the fragment rather than through a ViewModelProvider. This lets the activity
     * subscribe to resultEvent before any view exists, and the view model lives only as long as
     * this fragment instance.
     */
    val viewModel = LocationPropertiesViewModel()
    /**
     * Must be set before createView runs, because onViewCreated receives it. The activity sets it
     * in createFragment.
     */
    lateinit var params: LocationParams
    /**
     * Holds the callback between a permission request and its result. It is cleared when the
     * result arrives.
     */
    private var permissionCallback: PermissionCallback? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val title = TextView(context)
        title.textSize = 22f
        layout.addView(title)
        viewModel.title.addListener { title.text = it }
        row(layout, "Rename") { viewModel.onRenameClick() }
        val makeHome = row(layout, "Make home") { viewModel.onMakeHomeClick() }
        // GONE instead of INVISIBLE, so the hidden row takes no space.
        viewModel.homeState.addListener { makeHome.visibility = if (it.makeHomeVisible) View.VISIBLE else View.GONE }
        val useCurrent = Switch(context)
        useCurrent.text = Strings.translate("Current Location")
        // The view model may turn the same state back off, which its observable doesn't tell.
        useCurrent.setOnClickListener {
            viewModel.onUseCurrentLocation(useCurrent.isChecked)
            useCurrent.isChecked = viewModel.useCurrentLocation.value.checked
        }
        // The tag lets onRequestPermissionsResult find this switch again through requireView.
        useCurrent.tag = USE_CURRENT
        layout.addView(useCurrent)
        viewModel.useCurrentLocation.addListener {
            useCurrent.visibility = if (it.visible) View.VISIBLE else View.GONE
            useCurrent.isChecked = it.checked
        }
        val season = Switch(context)
        season.setOnClickListener { viewModel.onSeasonEnabledChanged(season.isChecked) }
        layout.addView(season)
        // Starts with no text. The seasonState listener fills it in.
        val seasonLabel = row(layout, "") { viewModel.onSeasonClick() }
        viewModel.seasonState.addListener {
            season.text = Strings.translate("Season")
            season.isChecked = it.selected
            seasonLabel.text = it.label
            // The season label shows only while a season is selected.
            seasonLabel.visibility = if (it.selected) View.VISIBLE else View.GONE
        }
        val landscape = row(layout, "Landscape") { viewModel.onLandscapeClick() }
        viewModel.landscapeName.addListener { landscape.text = Strings.translate("Landscape") + ": " + it }
        val weather = LinearLayout(context)
        weather.orientation = LinearLayout.VERTICAL
        layout.addView(weather)
        viewModel.weatherItems.addListener { items ->
            weather.removeAllViews()
            items.forEachIndexed { i, item -> row(weather, item.title + ": " + item.summary) { viewModel.onWeatherItemClick(i) } }
        }
        val locationId = TextView(context)
        layout.addView(locationId)
        // Shows empty text while no location is set.
        viewModel.locationField.addListener { locationId.text = if (it.isLocationSet) it.label + ": " + it.text else "" }
        viewModel.renameEvent.add { name -> showRenameDialog(name) }
        // A season label event is answered by calling onSeasonEnabled directly, without a dialog.
        viewModel.seasonLabelEvent.add { viewModel.onSeasonEnabled() }
        viewModel.seasonEvent.add { index -> showSeasonDialog(index) }
        viewModel.navigationEvent.add { request -> open(request) }
        viewModel.messageEvent.add { Toast.makeText(context, it.text, Toast.LENGTH_SHORT).show() }
        viewModel.requestEvent.add { AlertDialog.Builder(requireActivity()).setMessage(Strings.translate("Location access is needed")).show() }
        viewModel.permissionRequestEvent.add { request ->
            permissionCallback = request.callback
            requestPermissions(request.permissions.map { DefaultPermissions.names(it) }.toTypedArray(), REQUEST_PERMISSION)
        }
        // The view model gets its permission helper before onViewCreated starts it with params.
        viewModel.setPermissions(DefaultPermissions(requireActivity()))
        viewModel.onViewCreated(params)
        return layout
    }

    /**
     * Adds a button with translated text to parent and returns it, so callers can later change its
     * text or visibility.
     */
    private fun row(parent: ViewGroup, text: String, onClick: () -> Unit): Button {
        val button = Button(parent.context)
        button.text = Strings.translate(text)
        button.setOnClickListener { onClick() }
        parent.addView(button)
        return button
    }

    /**
     * Only OK passes the edited text to the view model. Cancel drops it.
     */
    private fun showRenameDialog(name: String) {
        val editor = EditText(requireActivity())
        editor.setText(name)
        AlertDialog.Builder(requireActivity()).setTitle(Strings.translate("Rename")).setView(editor)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onNameEntered(editor.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    private fun showSeasonDialog(index: Int) {
        // Names follow the order of SeasonsCatalog.seasonIds and use the name key when there is
        // one, otherwise the id itself. index preselects an entry, and the tapped position goes
        // back as the season index.
        val names = SeasonsCatalog.seasonIds.map { Strings.translate(SeasonsCatalog.seasonNameKeys[it] ?: it) }.toTypedArray()
        AlertDialog.Builder(requireActivity()).setSingleChoiceItems(names, index) { dialog, which ->
            viewModel.onSeasonSelected(which)
            dialog.dismiss()
        }.show()
    }

    /**
     * 11 the app's system settings, 12 the landscape organizer, 13 and 14 the location's weather settings.
     */
    private fun open(request: ActionEvent) {
        if (request.id == 11) {
            Checks.openAppSettings(requireActivity())
            return
        }
        // Any id other than 11 and 12 opens the weather settings, so 13 and 14 reach the same
        // screen and differ in request code and params.
        val activityClass = if (request.id == 12) LandscapeOrganizerActivity::class.java else LocationWeatherSettingsActivity::class.java
        val intent = Intent(requireActivity(), activityClass).putExtra("locationId", viewModel.resolvedLocationId)
        // The location id is also stored in ForecastLocationStore before the launch.
        ForecastLocationStore.openedLocationId = viewModel.resolvedLocationId
        // Each param is put into the intent as a String extra under its own key.
        request.params?.toMap()?.forEach { (key, value) -> intent.putExtra(key, value as String?) }
        // The request id doubles as the request code, which onActivityResult then receives.
        startActivityForResult(intent, request.id)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the landscape organizer re-reads the landscape id for the
        // location.
        if (requestCode == 12 && resultCode == android.app.Activity.RESULT_OK) {
            viewModel.setLandscape(YoModel.landscapeManager.findLandscapeIdForLocationId(viewModel.resolvedLocationId))
        }
        // Runs for every request code, including 11 and 12, and the view model receives them all.
        viewModel.onWeatherEditResult(requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A result with no pending request is ignored.
        val callback = permissionCallback ?: return
        permissionCallback = null
        callback.onResult(grantResults)
        // The callback may change the view model's checked state, so the switch is resynced from
        // it.
        val useCurrent = requireView().findViewWithTag<Switch>(USE_CURRENT)
        useCurrent.isChecked = viewModel.useCurrentLocation.value.checked
    }

    /**
     * Always returns true, so this fragment takes every back press and leaves the handling to the
     * view model.
     */
    override fun consumesBackPress(): Boolean {
        viewModel.onBackPressed()
        return true
    }

    override fun onDestroyView() {
        viewModel.onDestroyView()
        super.onDestroyView()
    }

    companion object {
        /**
         * Request code for permission prompts, kept apart from the activity request codes 11 to
         * 14.
         */
        private const val REQUEST_PERMISSION = 1
        private const val USE_CURRENT = "useCurrentLocation"
    }
}
