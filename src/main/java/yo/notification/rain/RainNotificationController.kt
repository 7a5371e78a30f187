package yo.notification.rain

import android.content.Context
import ki.NotificationSettings
import shared.ForecastNotifications
import weather.ForecastWeather
import weather.WeatherIcon
import yo.lib.mp.model.YoModel

/**
 * Tells the user when rain is coming: the home's first forecast day has rain, and the umbrella notification is on.
 */
class RainNotificationController(private val context: Context) {
    fun start() {
        // With the umbrella notification off, nothing is loaded or posted.
        if (!NotificationSettings.umbrella.isEnabled) return
        val forecast = ForecastWeather(YoModel.locationManager.resolveId("#home"))
        WeatherIcon.LoadTask(forecast).start()
        // A forecast with no days gives nothing to tell.
        val day = forecast.intervals.firstOrNull() ?: return
        if (ForecastNotifications.text(day, "sky") == "Rain") ForecastNotifications.post(context, ID, "Rain is coming", "Take an umbrella")
    }

    companion object {
        const val ID = 2
    }
}
