package yo.weather.ui.mp.map

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.services.Host
import app.ui.BaseActivity
import location.LocationInfos
import locale.Strings
import yo.lib.mp.model.YoModel

/**
 * The stations known near the location ("extra_location_id", else the selected one), on the map and as a list; the one picked goes back
 * as "stationId".
 */
class StationsMapActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Weather stations")
        Host.appFactory.provideMapFactory().createMap(this)
        // extra_location_id wins over the selected location; an id with no info fails with
        // IllegalStateException.
        val stations = checkNotNull(LocationInfos.get(intent.getStringExtra("extra_location_id") ?: YoModel.locationManager.findSelectedLocationId())).getStations()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, stations.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("stationId", stations[position].id))
            finish()
        }
        setContentView(list)
    }
}
