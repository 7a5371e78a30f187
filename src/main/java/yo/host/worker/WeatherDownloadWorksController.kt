package yo.host.worker

/**
 * Plans the background weather downloads.
 */
class WeatherDownloadWorksController {
    fun schedule() {
    }
}
