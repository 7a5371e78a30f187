package sync

/**
 * Syncs the user's data between devices.
 */
class DataSyncController {
    fun start() {
    }
}
