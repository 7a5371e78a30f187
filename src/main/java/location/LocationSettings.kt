package location

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

/**
 * The location settings that the screens read and change: the selected location, "#home" or an id.
 */
class LocationSettings(private val manager: LocationManager) {
    @JvmField
    val changeEvents = manager.onLocationChange

    val locationId: String
        get() = getSelectedLocationId()

    /**
     * With no selection this is "#home", which getSelectedLocationId resolves to a real id.
     */
    fun getCurrentLocationId(): String = manager.selectedId ?: "#home"

    /**
     * Always a resolved id, never the "#home" alias.
     */
    fun getSelectedLocationId(): String = manager.resolveId(getCurrentLocationId())

    fun resolveLocationId(id: String): String = manager.resolveId(id)

    fun setLocation(id: String, save: Boolean) = manager.select(id, save)

    fun save() = YoModel.options.apply()

    fun isGeoLocationEnabled(): Boolean = manager.isGeoLocationEnabled()
}
