/*
 * Lists the forecast providers from ForecastSettingsViewModel as a single-choice list. Taps only
 * record the choice in the view model. Back hands the choice to applyChanges. When that returns
 * true, the view model finishes the screen through onChangesApplied, or raises onConfirm, whose
 * dialog calls resetAndApply on Yes and applyKeepingLocation on No.
 */
package yo.weather.ui.mp

import android.app.AlertDialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import app.forecast.ForecastSettingsViewModel
import app.services.Host
import app.ui.BaseActivity
import bundles.BundleMapper
import launch.LaunchParams
import locale.Strings

/**
 * The forecast provider: for all locations, or for the one of "extra_location_id". The choice applies on back.
 */
class ForecastWeatherSettingsActivity : BaseActivity(Host.appReadiness) {
    private lateinit var viewModel: ForecastSettingsViewModel

    override fun onHostCreated(savedState: Bundle?) {
        viewModel = ViewModelProvider(this).get(ForecastSettingsViewModel::class.java)
        // With no intent extras, readArguments receives null.
        viewModel.readArguments(intent.extras?.let { LaunchParams(BundleMapper.toMap(it)) })
        title = viewModel.title.value
        // Both callbacks are set here, before the list exists, so they are in place before any tap
        // or back press can trigger them.
        viewModel.onChangesApplied = { finish() }
        viewModel.onConfirm = { alert ->
            AlertDialog.Builder(this)
                .setMessage(alert.message)
                .setPositiveButton(Strings.localize("Yes")) { _, _ -> viewModel.resetAndApply() }
                .setNegativeButton(Strings.localize("No")) { _, _ -> viewModel.applyKeepingLocation() }
                .show()
        }
        val items = viewModel.items
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items.map { it.name })
        list.setItemChecked(items.indexOfFirst { it.isSelected }, true)
        list.setOnItemClickListener { _, _, position, _ -> viewModel.onItemSelected(items[position]) }
        setContentView(list)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The normal back handling runs only when the task is not ready or applyChanges returns
        // false. Otherwise the screen stays open until a view model callback finishes it.
        if (!isTaskReady() || !viewModel.applyChanges()) super.onBackPressed()
    }
}
