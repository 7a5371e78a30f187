package yo.host.worker

/**
 * Plans the background weather downloads.
 */
class WeatherDownloadWorksController {
    var isScheduled = false
        private set

    fun schedule() {
        isScheduled = true
    }
}
