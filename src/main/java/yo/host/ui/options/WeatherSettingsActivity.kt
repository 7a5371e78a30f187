/*
 * Runs the weather settings screen as a thin view over WeatherSettingsViewModel. Once the host is
 * created, it inflates the layout, subscribes listeners to the view model's property, switch,
 * navigation and report streams, and then calls start(). Each update event is matched by its
 * numeric id to a view in the layout and redrawn, while clicks and toggles go back to the view
 * model. Navigation events open sub-screens for a result, and each returned request code is passed
 * to viewModel.onResult, held back if it arrives before creation. Confirm and error requests
 * become Yes/No dialogs whose answers go back to the view model.
 */
package yo.host.ui.options

import app.forecast.ForecastLocationStore
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseActivity
import formatter.WeatherTextFormatter
import app.services.Host
import locale.Strings
import rs.core.event.EventListener
import rs.core.log
import settings.PropertyItem
import settings.WeatherSettingsViewModel
import state.NavigationEvent
import ui.ServiceInfo
import state.SwitchState
import text.TitleBuilder
import views.ViewUtils
import yo.app.R
import yo.ui.view.PropertyView
import yo.ui.view.YoSwitch
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import yo.weather.ui.mp.ForecastWeatherSettingsActivity

class WeatherSettingsActivity : BaseActivity(Host.appReadiness) {
    private lateinit var viewModel: WeatherSettingsViewModel
    /**
     * Set only in onHostCreated. onActivityResult checks it to decide whether the result can be
     * passed on now or must be stored for replay.
     */
    private var created = false
    // Request code received before the screen was created, replayed once it is
    private var pendingResultCode: Int = -1
    
    /**
     * One listener serves the current, forecast and location provider streams, and updateProperty
     * tells them apart by PropertyItem.id.
     */
    private val propertyListener = object : EventListener<PropertyItem> {
        override fun onEvent(value: PropertyItem) {
            updateProperty(value)
        }
    }
    
    /**
     * One listener serves the rain chance, UV index and water temperature switches, and state.id
     * selects the view.
     */
    private val switchListener = object : EventListener<SwitchState> {
        override fun onEvent(value: SwitchState) {
            updateSwitch(value)
        }
    }
    
    private val navigationListener = object : EventListener<NavigationEvent> {
        override fun onEvent(value: NavigationEvent) {
            openSettingsScreen(value)
        }
    }
    
    private val reportListener = object : EventListener<ServiceInfo> {
        override fun onEvent(value: ServiceInfo) {
            updateReportButton(value)
        }
    }

    override fun onHostCreated(savedInstanceState: Bundle?) {
        created = true
        setContentView(R.layout.weather_settings_activity)
        
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        
        toolbar.setNavigationOnClickListener { onToolbarNavigationClick() }
        
        checkNotNull(supportActionBar).setDisplayHomeAsUpEnabled(true)
        title = Strings.localize("Weather")
        
        viewModel = ViewModelProvider(this)[WeatherSettingsViewModel::class.java]
        viewModel.currentProvider.observe(propertyListener)
        viewModel.forecastProvider.observe(propertyListener)
        viewModel.navigationEvents.observe(navigationListener)
        viewModel.reportState.observe(reportListener)
        viewModel.rainChanceSwitch.observe(switchListener)
        viewModel.uvIndexSwitch.observe(switchListener)
        viewModel.waterTemperatureSwitch.observe(switchListener)
        viewModel.locationProvider.observe(propertyListener)
        
        // Both dialog callbacks are assigned before start(), so a request the view model raises
        // while starting already has a dialog to show it.
        viewModel.confirmRequest = { state ->
            showConfirmDialog(state.message)
        }
        viewModel.errorRequest = { state ->
            showErrorDialog(state.message)
        }
        viewModel.start()
        if (pendingResultCode != -1) {
            notifyResult(pendingResultCode)
        }
    }

    override fun onHostDestroy() {
        // Removes the same eight observers that onHostCreated added, and only then stops the view
        // model.
        viewModel.currentProvider.removeObserver(propertyListener)
        viewModel.forecastProvider.removeObserver(propertyListener)
        viewModel.locationProvider.removeObserver(propertyListener)
        viewModel.rainChanceSwitch.removeObserver(switchListener)
        viewModel.uvIndexSwitch.removeObserver(switchListener)
        viewModel.waterTemperatureSwitch.removeObserver(switchListener)
        viewModel.navigationEvents.removeObserver(navigationListener)
        viewModel.reportState.removeObserver(reportListener)
        viewModel.stop()
        super.onHostDestroy()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive before the task is ready are dropped. Results that arrive before
        // creation are stored, and since the field is overwritten each time, only the latest
        // request code is replayed.
        if (!isTaskReady()) return
        if (!created) {
            pendingResultCode = requestCode
            return
        }
        notifyResult(requestCode)
    }

    private fun updateReportButton(state: ServiceInfo) {
        val button = findViewById<Button>(R.id.report_weather_button)
        button.text = state.title
        button.isEnabled = state.enabled
        ViewUtils.setVisible(button, state.visible)
        button.setOnClickListener { onReportClicked() }
    }

    private fun updateSwitch(state: SwitchState) {
        val ys = findViewById<YoSwitch>(getPropertyViewId(state.id))
        // The listener is cleared before isChecked is set, so pushing state from the view model
        // does not fire the previous state's toggle handler.
        ys.setOnCheckedChangeListener(null)
        ys.text = state.title
        ys.isEnabled = state.enabled
        ys.setOnCheckedChangeListener(null)
        ys.isChecked = state.isChecked
        // A new listener is attached on every update, so it captures the latest SwitchState.
        ys.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    onSwitchToggled(state, buttonView, isChecked)
                }
            }
        )
    }

    private fun onSwitchToggled(state: SwitchState, buttonView: CompoundButton, isChecked: Boolean) {
        // Only toggles made while the view is pressed are forwarded, which filters out
        // programmatic isChecked changes.
        if (!buttonView.isPressed) return // must be pressed
        viewModel.setSwitchValue(isChecked, state)
    }

    private fun updateProperty(item: PropertyItem) {
        log("WeatherSettingsActivity", "updateProperty: ${item.id}")
        val view = findViewById<PropertyView>(getPropertyViewId(item.id))
        view.title = item.title
        view.setSummary(getPropertySummary(item))
        view.summary.maxLines = 3
        ViewUtils.setVisible(view, item.visible)
        // The click forwards only the id, and the view model decides what to open, which comes
        // back as a NavigationEvent.
        view.setOnClickListener { viewModel.onPropertyClick(item.id) }
    }

    private fun onReportClicked() {
        finishWithResult()
    }

    /**
     * Id 5 (location provider) gets a title built from the view model's location. Id 0 (current
     * provider) gets the formatted current weather, or defaultSummary when there is none. Every
     * other id, such as 1, falls through to defaultSummary.
     */
    private fun getPropertySummary(item: PropertyItem): CharSequence {
        val location = viewModel.location
        if (item.id == 5) {
            val textWrap = TitleBuilder(location)
            return textWrap.build()
        } else if (item.id == 0) {
            val moment = viewModel.location.currentWeather
            return moment?.let { WeatherTextFormatter.format(it) } ?:  item.defaultSummary

        }
        return item.defaultSummary
    }

    private fun onToolbarNavigationClick() {
        onBackPressed()
    }

    private fun notifyResult(requestCode: Int) {
        viewModel.onResult(requestCode)
    }
    
    /**
     * Ids 0–5 map to views in the layout, and any other id throws. For example, a SwitchState with
     * id 3 updates show_uv_index.
     */
    private fun getPropertyViewId(id: Int): Int {
        return when (id) {
            0 -> R.id.current_provider_property
            1 -> R.id.forecast_provider_property
            2 -> R.id.show_water_temperature
            3 -> R.id.show_uv_index
            4 -> R.id.show_rain_chance
            5 -> R.id.location_provider_property
            else -> throw IllegalArgumentException("Unknown id $id")
        }
    }
    
    private fun openSettingsScreen(event: NavigationEvent) {
        // Event ids 1–3 choose the sub-screen, and the same id is used as the request code. That
        // way onActivityResult's requestCode tells the view model which screen returned.
        val intent = when (event.id) {
            1 -> 
                Intent(this, CurrentWeatherSettingsActivity::class.java)
            2 -> 
                Intent(this, ForecastWeatherSettingsActivity::class.java)
            3 -> 
                Intent(this, LocationWeatherSettingsActivity::class.java)
            else -> throw IllegalStateException("Unexpected state")
        }
        // Stores the current location id in ForecastLocationStore before the sub-screen starts.
        ForecastLocationStore.openedLocationId = viewModel.location.id
        startActivityForResult(intent, event.id)
    }

    @Suppress("DEPRECATION")
    private fun finishWithResult() {
        // Result code 1 is returned to the caller when the report button is pressed.
        setResult(1)
        finish()
    }

    /**
     * Yes calls confirmDialogYes. No and cancelling both call confirmDialogNo, so dismissing the
     * dialog counts as a refusal.
     */
    private fun showErrorDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(Strings.localize("Yes")) { _, _ -> onConfirmYes() }
        builder.setNegativeButton(Strings.localize("No")) { _, _ -> onConfirmNo() }
        builder.setOnCancelListener { onErrorCancelled() }
        builder.create().show()
    }
    
    private fun onConfirmYes() {
        viewModel.confirmDialogYes()
    }
    
    private fun onConfirmNo() {
        viewModel.confirmDialogNo()
    }
    
    private fun onErrorCancelled() {
        viewModel.confirmDialogNo()
    }

    /**
     * Cancelling is treated the same as No, and both call declineFirst.
     */
    private fun showConfirmDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(Strings.localize("Yes")) { _, _ -> confirmFirstAction() }
        builder.setNegativeButton(Strings.localize("No")) { _, _ -> declineFirstAction() }
        val dialog = builder.create()
        dialog.setOnCancelListener { cancelFirstDialog() }
        dialog.show()
    }
    
    private fun confirmFirstAction() {
        viewModel.confirmFirst()
    }
    
    private fun declineFirstAction() {
        viewModel.declineFirst()
    }
    
    private fun cancelFirstDialog() {
        viewModel.declineFirst()
    }

    companion object
}
