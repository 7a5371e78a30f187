package yo.host.worker

import runtime.AppContext
import yo.notification.rain.RainWeatherUpdateWorker

/**
 * Plans the background weather downloads: RainWeatherUpdateWorker, with WorkManager.
 */
class WeatherDownloadWorksController {
    fun schedule() {
        // All the planning is left to RainWeatherUpdateWorker.
        RainWeatherUpdateWorker.schedule(AppContext.instance.context)
    }
}
