package yo.lib.mp.model.location

import android.location.Location
import geoserver.GeoServer
import host.LocationChangeEvent
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import location.LocationInfo
import location.LocationInfos
import rs.core.event.Signal
import runtime.AppContext
import yo.widget.WidgetLocation
import yo.lib.mp.model.YoModel

class LocationManager {
    val geoLocationMonitor = GeoLocationMonitor()
    var selectedId: String? = null
        private set
    val onLocationChange = Signal<LocationChangeEvent>()

    /**
     * The home follows where the device is.
     */
    fun isGeoLocationEnabled(): Boolean = YoModel.options.root["geoLocationEnabled"]?.jsonPrimitive?.booleanOrNull ?: false

    fun enableGeoLocation(value: Boolean) {
        YoModel.options.root["geoLocationEnabled"] = JsonPrimitive(value)
        YoModel.options.apply()
    }

    /**
     * The settings of the home while it follows the device: its season.
     */
    val homeSettings = HomeSettings()

    class HomeSettings {
        var seasonId: String? = (YoModel.options.root["homeSeasonId"] as? JsonPrimitive)?.contentOrNull

        fun commit() {
            YoModel.options.root["homeSeasonId"] = JsonPrimitive(seasonId)
            YoModel.options.apply()
        }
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

    /**
     * The home is where the device is while geolocation is on and the place is known.
     */
    fun resolveId(id: String): String = if (id != "#home") id else if (isGeoLocationEnabled()) findGeoLocationId() ?: LocationInfos.getHomeId() else LocationInfos.getHomeId()

    fun findSelectedLocationId(): String? = selectedId?.let { resolveId(it) }

    fun resolveCurrentLocation(): String = checkNotNull(findSelectedLocationId())

    fun findLocationInfoId(id: String): String? = resolveId(id).takeIf { LocationInfos.get(it as String?) != null }

    fun findHomeId(): String? = LocationInfos.getHomeId()

    fun selectHome(id: String) {
        YoModel.options.root["homeId"] = JsonPrimitive(resolveId(id))
        YoModel.options.apply()
    }

    /**
     * The place nearest to the device's last known location, from the geo server; null without a fix or the permission.
     */
    fun findGeoLocationId(): String? {
        val service = AppContext.instance.context.getSystemService(android.location.LocationManager::class.java)
        val fix: Location = try {
            service.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        } ?: return null
        return addLocation(GeoServer.findNearest(fix.latitude, fix.longitude) ?: return null)
    }

    /**
     * Makes a place of the geo server known to the app; its id.
     */
    fun addLocation(place: JsonObject): String {
        val id = place["id"]!!.jsonPrimitive.content
        if (LocationInfos.get(id as String?) == null) {
            LocationInfos.add(LocationInfo(id, place["name"]!!.jsonPrimitive.content, false, country = place["country"]?.jsonPrimitive?.content))
        }
        return id
    }

    /**
     * The places of the search screen's list, the latest first.
     */
    var recentIds: List<String>
        get() = (YoModel.options.root["recentLocations"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: listOf(LocationInfos.getHomeId())
        set(value) {
            YoModel.options.root["recentLocations"] = JsonArray(value.map { JsonPrimitive(it) })
            YoModel.options.apply()
        }

    /**
     * The location a widget shows: the home.
     */
    fun getWidgetLocation(appWidgetId: Int): WidgetLocation = WidgetLocation("#home")

    val geoLocationManager: GeoLocationMonitor
        get() = geoLocationMonitor

    /**
     * The home's id once it is known: where the device is while geolocation is on, else the chosen home.
     */
    val resolvedHomeId: String?
        get() = if (isGeoLocationEnabled()) findGeoLocationId() else findHomeId()

    /**
     * The place that a geolocation lookup found becomes the home.
     */
    fun setDetectedHomeId(id: String?) {
        if (id != null) YoModel.options.root["homeId"] = JsonPrimitive(id)
    }

    fun notifyChange() = onLocationChange.dispatch(LocationChangeEvent(getSelectedId()))

    fun apply() = YoModel.options.apply()
}
