package yo.lib.mp.model.location

import rs.core.task.Task2
import yo.lib.mp.model.YoModel

/**
 * Finds the place where the device is (resultLocationId; null when it can't be told).
 */
class GeoLocationRequestTask(monitor: GeoLocationMonitor) : Task2() {
    var isBackground = false
    var resultLocationId: String? = null
        private set

    override fun doStart() {
        resultLocationId = YoModel.locationManager.findGeoLocationId()
        done()
    }
}
