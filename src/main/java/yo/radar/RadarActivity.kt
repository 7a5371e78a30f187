/*
 * Shows the radar map for one location: the intent's location id names the screen after the radar
 * and the place, then the host's map factory builds the map.
 */
package yo.radar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.services.Host
import launch.AppIntentExtras
import location.LocationInfoMapper
import yo.lib.mp.model.radar.YoRadar

/**
 * The weather radar's map for the location that the intent names.
 */
class RadarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // checkNotNull throws IllegalStateException if the intent carries no location id.
        val info = LocationInfoMapper.fromLocation(checkNotNull(intent.getStringExtra(AppIntentExtras.LOCATION_ID)))
        title = YoRadar.findRadarLabel(info) + " - " + info.name
        Host.appFactory.provideMapFactory().createMap(this)
    }
}
