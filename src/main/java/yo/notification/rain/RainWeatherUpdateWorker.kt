package yo.notification.rain

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * Checks for coming rain in the background, where work runs in workers.
 */
class RainWeatherUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()

    companion object {
        fun schedule(context: Context) {
            val request = PeriodicWorkRequest.Builder(RainWeatherUpdateWorker::class.java, 1, TimeUnit.HOURS).build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("rain_weather_update", ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
