package yo.lib.mp.model.radar

import locale.Strings
import location.LocationInfo

/**
 * The weather radar, where it covers a location.
 */
object YoRadar {
    fun isRadarAvailable(info: LocationInfo): Boolean = info.hasRadar

    fun findRadarLabel(info: LocationInfo): String = Strings.translate("Radar")

    fun findRadarIconId(info: LocationInfo): String = "radar"
}
