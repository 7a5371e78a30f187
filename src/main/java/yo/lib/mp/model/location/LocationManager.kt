package yo.lib.mp.model.location

import host.LocationChangeEvent
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import location.LocationInfos
import rs.core.event.Signal
import yo.lib.mp.model.YoModel

class LocationManager {
    val geoLocationMonitor = GeoLocationMonitor()
    var selectedId: String? = null
        private set
    val onLocationChange = Signal<LocationChangeEvent>()

    /**
     * The home follows where the device is.
     */
    val isGeoLocationEnabled: Boolean
        get() = YoModel.options.root["geoLocationEnabled"]?.jsonPrimitive?.booleanOrNull ?: false

    fun enableGeoLocation(value: Boolean) {
        YoModel.options.root["geoLocationEnabled"] = JsonPrimitive(value)
        YoModel.options.apply()
    }

    /**
     * "#home" stands for the user's home location.
     */
    fun select(id: String, save: Boolean) {
        selectedId = id
        if (save) {
            YoModel.options.root["selectedLocationId"] = JsonPrimitive(id)
            YoModel.options.apply()
        }
        onLocationChange.dispatch(LocationChangeEvent(id))
    }

    @JvmName("selectedIdOrHome")
    fun getSelectedId(): String = selectedId ?: "#home"

    fun resolveId(id: String): String = if (id == "#home") LocationInfos.getHomeId() else id

    fun findSelectedLocationId(): String? = selectedId?.let { resolveId(it) }

    fun resolveCurrentLocation(): String = checkNotNull(findSelectedLocationId())
}
