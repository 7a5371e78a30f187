package runtime

/**
 * The flag is off by default and resets with each process.
 */
object Scheduling {
    /**
     * Periodic background work runs in workers (WorkManager) rather than in controllers of the app's process.
     */
    var useWorkers = false
}
