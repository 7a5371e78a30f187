package yo.notification.rain

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import weather.WeatherLoad
import yo.lib.mp.model.YoModel

/**
 * Reloads the weather and checks for coming rain in the background, once an hour.
 */
class RainWeatherUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Downloads the home's weather again, and tells of coming rain.
     */
    override fun doWork(): Result {
        val locationId = YoModel.locationManager.resolveId("#home")
        // Both reloads come before the rain check, which reads the forecast.
        WeatherLoad.reload(locationId, "current")
        WeatherLoad.reload(locationId, "forecast")
        RainNotificationController(applicationContext).start()
        // Always succeeds, so WorkManager never retries; the next run comes with the hourly
        // period.
        return Result.success()
    }

    companion object {
        fun schedule(context: Context) {
            val request = PeriodicWorkRequest.Builder(RainWeatherUpdateWorker::class.java, 1, TimeUnit.HOURS).build()
            // KEEP leaves an already queued request in place, so scheduling again on each start
            // adds no duplicate.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("rain_weather_update", ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
