package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonPrimitive
import yo.lib.mp.model.YoModel

class LocationManager {
    val geoLocationMonitor = GeoLocationMonitor()
    var selectedId: String? = null
        private set

    /**
     * "#home" stands for the user's home location.
     */
    fun select(id: String, save: Boolean) {
        selectedId = id
        if (save) {
            YoModel.options.root["selectedLocationId"] = JsonPrimitive(id)
            YoModel.options.apply()
        }
    }
}
