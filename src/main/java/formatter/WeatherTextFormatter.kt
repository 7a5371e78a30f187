/*
 * Joins the rounded temperature, with a degree sign, and the translated sky using ", "; 21.6 with
 * no sky gives "22°".
 */
package formatter

import locale.Strings
import weather.CurrentWeather
import kotlin.math.roundToInt

object WeatherTextFormatter {
    fun format(weather: CurrentWeather): CharSequence {
        val temperature = weather.temperature?.let { it.roundToInt().toString() + "°" } ?: ""
        return listOfNotNull(temperature, weather.sky?.let { Strings.translate(it) }).joinToString(", ")
    }
}
