package locationproperties

import location.StationInfo as Station

/**
 * One weather row; station is given only for the "current" row when a station is known.
 */
class WeatherItem (val id: String, val title: String, val summary: String, val station: Station? = null) {

}
