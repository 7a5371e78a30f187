/*
 * Shows a location's weather settings as a list driven by LocationSettingsViewModel. The activity
 * sets the title from appName, rebuilds the list on each summaryTitle change and starts the
 * activities the view model requests, for a result. onLocationChanged is called only after these
 * are wired. When a started activity returns, refreshItems reloads the items, and the view model
 * is released on destroy.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import commonres.CommonLayouts
import app.services.Host
import app.ui.BaseActivity
import intents.LocationIntents
import listui.ListItemAdapter
import locationsettings.LocationItem
import app.forecast.LocationSettingsViewModel
import requests.ActivityRequest
import rs.lib.mp.ui.ListItem
import stationtext.StationTitles
import yo.app.R

class LocationWeatherSettingsActivity : BaseActivity(Host.appReadiness) {
  private lateinit var viewModel: LocationSettingsViewModel
  private lateinit var adapter: ListItemAdapter
  // Forwards list clicks to the view model by position.
  private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> viewModel.openItem(position) }

  override fun onHostCreated(savedInstanceState: Bundle?) {
    setContentView(R.layout.location_weather_settings_activity)
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener { onBackPressed() }
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val activity = this
    viewModel = ViewModelProvider(activity).get(LocationSettingsViewModel::class.java)
    viewModel.appName.onChange { setTitle(it) }
    viewModel.summaryTitle.onChange { showItems(it) }
    viewModel.onActivityOpen = { startRequestedActivity(it) }
    viewModel.onLocationChanged()
  }

  override fun onHostDestroy() {
    viewModel.release()
    super.onHostDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Until the task is ready, results are dropped without refreshing or passing them to super.
    if (!isTaskReady()) {
      return
    }
    viewModel.refreshItems()
    super.onActivityResult(requestCode, resultCode, data)
  }

  private val listView: ListView
    get() = findViewById(R.id.list)

  private fun startRequestedActivity(request: ActivityRequest) {
    var intent: Intent?
    intent = when (request.code) {
      1 -> LocationIntents.createIntent(request.payload)
      2 -> LocationIntents.createAlternativeIntent(request.payload)
      else -> throw IllegalArgumentException("Unexpected code ${request.code}")
    }
    startActivityForResult(intent, request.code)
  }

  private fun showItems(items: List<LocationItem>) {
    val listItems = ArrayList<ListItem>()
    for (c in items) {
      // The id string becomes the item key and the name becomes its title.
      val item = ListItem(c.id.toString(), c.name.toString())
      // Item 0 shows the current station's title when one is set.
      var title = if (c.id == 0 && viewModel.getCurrentStation() != null) {
        StationTitles.createItemTitle(checkNotNull(viewModel.getCurrentStation()))
      } else {
        c.detail
      }
      item.setSummary(title)
      listItems.add(item)
    }
    // A new adapter is built on each update, and list positions follow the order of items, so the
    // position passed to openItem is the index into items.
    val adapter = ListItemAdapter(this, CommonLayouts.list_item, listItems)
    this.adapter = adapter
    listView.adapter = adapter
    listView.onItemClickListener = itemClickListener
  }
}
