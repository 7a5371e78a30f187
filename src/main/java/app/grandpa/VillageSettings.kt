package app.grandpa

import location.LocationInfos
import yo.lib.mp.model.YoModel

/**
 * The village's settings: its side of the world (east or west), which dresses its people, from the country of the
 * selected location.
 */
class VillageSettings {
    enum class Side { WEST, EAST }

    val side: Side
        get() {
            // Read on every call, so choosing another location changes the side.
            val country = YoModel.locationManager.findSelectedLocationId()?.let { LocationInfos.get(it)?.country }
            // Country codes match in any case. No location, or a country not in the set, gives
            // WEST.
            return if (country?.uppercase() in EAST_COUNTRIES) Side.EAST else Side.WEST
        }

    companion object {
        private val EAST_COUNTRIES = setOf("RU", "UA", "BY", "KZ")
    }
}
