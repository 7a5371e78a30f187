package sync

/**
 * Syncs the user's data between devices.
 */
class DataSyncController {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
