package startup

/**
 * Holds what the app needs only until its first screen has started.
 */
class StartupController {
    var isReleased = false
        private set

    fun release() {
        isReleased = true
        current = null
    }

    companion object {
        private var current: StartupController? = StartupController()

        fun current(): StartupController? = current
    }
}
