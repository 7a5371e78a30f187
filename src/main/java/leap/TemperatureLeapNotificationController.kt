package leap

import android.content.Context
import ki.NotificationSettings
import shared.ForecastNotifications
import weather.ForecastWeather
import weather.WeatherIcon
import yo.lib.mp.model.YoModel
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Tells the user when the temperature is about to change sharply: the home's next forecast day differs from the first
 * by 5° or more, and the temperature-leap notification is on.
 */
class TemperatureLeapNotificationController(private val context: Context) {
    fun start() {
        if (!NotificationSettings.temperatureLeap.isEnabled) return
        val forecast = ForecastWeather(YoModel.locationManager.resolveId("#home"))
        WeatherIcon.LoadTask(forecast).start()
        // Each day's temperature text is parsed as a float; text that isn't a number throws.
        val days = forecast.intervals.take(2).map { ForecastNotifications.text(it, "temperature").toFloat() }
        // Needs at least two days and a change of 5° or more; 18 then 24 posts "18° → 24°".
        if (days.size < 2 || abs(days[1] - days[0]) < 5) return
        ForecastNotifications.post(context, ID, "Temperature change", "${days[0].roundToInt()}° → ${days[1].roundToInt()}°")
    }

    companion object {
        const val ID = 3
    }
}
