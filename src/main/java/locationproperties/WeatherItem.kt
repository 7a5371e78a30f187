/*
 * One weather row: id "current" or "forecast", texts, optional station.
 */
package locationproperties

import location.StationInfo

class WeatherItem (val id: String, val title: String, val summary: String, val station: StationInfo? = null) {

}
