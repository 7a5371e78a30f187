/*
 * Keeps an ongoing notification with the selected location's current weather while the controller
 * is started. start registers for option changes and posts the notification. Each later change
 * rebuilds it through update, which does nothing once stop has run. stop unregisters the listener
 * and cancels the notification. The weather objects live in a nested ModelHolder, and
 * buildNotification refills them on every call.
 */
package shared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import location.LocationInfos
import rs.core.event.EventListener
import runtime.AppContext
import weather.CurrentWeather
import weather.ForecastWeather
import weather.WeatherLoad
import yo.app.R
import yo.lib.mp.model.YoModel
import kotlin.math.roundToInt

/**
 * Holds the weather that the app's background parts share (the ongoing notification), while they run.
 */
class SharedResourceController {
    var running = false
        private set
    private val modelHolder = ModelHolder()

    fun getModelHolder(): ModelHolder = modelHolder

    private val optionsListener = EventListener<Any?> { update() }

    /**
     * While it runs, the notification follows the options (the selected location, the units).
     */
    fun start() {
        // Set before update, because update returns early when running is false.
        running = true
        YoModel.options.onChange.add(optionsListener)
        update()
    }

    fun stop() {
        running = false
        YoModel.options.onChange.remove(optionsListener)
        NotificationManagerCompat.from(AppContext.instance.context).cancel(NOTIFICATION_ID)
    }

    /**
     * The notification shows the selected location's weather as it is held.
     */
    fun update() {
        if (!running) return
        val context = AppContext.instance.context
        // Uses the same id every time, so each build replaces the notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, buildNotification(context))
    }

    /**
     * The current weather of the selected location: its temperature and sky, and the place.
     */
    fun buildNotification(context: Context): Notification {
        val weather = modelHolder.getModel().weather.current
        val locationId = YoModel.locationManager.resolveId(YoModel.locationManager.getSelectedId())
        weather.locationId = locationId
        // Reloads the current weather JSON on every build rather than using a cached copy.
        weather.json = WeatherLoad.load(locationId, "current")
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating the channel on each build is harmless, since creating a channel whose id
        // already exists does not add a new one.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        // Rounds the temperature and adds a degree sign, so 21.6 gives "22°"; a missing
        // temperature gives "?".
        val temperature = weather.temperature?.let { "${it.roundToInt()}°" } ?: "?"
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.weather_icon)
            .setContentTitle(listOfNotNull(temperature, weather.sky).joinToString(" "))
            .setContentText(LocationInfos.get(locationId as String?)?.name)
            .setOngoing(true)
            .build()
    }

    class ModelHolder {
        private val model = Model()

        fun getModel(): Model = model
    }

    class Model {
        val weather = Weather()
    }

    class Weather {
        val current = CurrentWeather()
        val forecast = ForecastWeather()
    }

    companion object {
        /**
         * Shared by notify and cancel, so stop removes exactly the notification that update
         * posted.
         */
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "ongoing"
    }
}
