/*
 * Builds a station's item title by passing the station to the shared station summary builder.
 */
package stationtext

import location.StationInfo
import yo.lib.mp.model.ui.StationsInfoSummaryUtil

object StationTitles {
    fun createItemTitle(station: StationInfo): String = StationsInfoSummaryUtil.buildStationSummary(station)
}
