package app.services

/**
 * Watches whether the whole app is in the background.
 */
class ApplicationBackgroundMonitor {
    fun start() {
    }
}
