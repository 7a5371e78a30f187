package startup

/**
 * Holds what the app needs only until its first screen has started.
 */
class StartupController {
    /**
     * Drops the shared instance, and current() returns null from then on; it is never recreated.
     */
    fun release() {
        current = null
    }

    companion object {
        private var current: StartupController? = StartupController()

        fun current(): StartupController? = current
    }
}
