package errors

/**
 * Matches the exception by its simple class name, so no reference to that exception class is
 * needed.
 */
object ErrorChecks {
    /**
     * Android 12 and later refuse to start a foreground service from the background.
     */
    fun isBackgroundStartError(e: IllegalStateException): Boolean =
        e.javaClass.simpleName == "ForegroundServiceStartNotAllowedException"
}
