/*
 * Holds a single app-wide debug switch, off by default.
 */
package forecast

object WeatherManager {
    var debugEnabled = false
}
