/*
 * Sends errors to the log, and also to the crash reporter once one is set. Until then, reports
 * reach only the log and custom keys are dropped.
 */
package tracking

import rs.core.severe
import telemetry.CrashReporter

object ErrorTracker {
    private var crashReporter: CrashReporter? = null

    fun setCrashReporter(reporter: CrashReporter) {
        crashReporter = reporter
    }

    @JvmStatic
    fun report(e: Throwable) {
        severe(e)
        crashReporter?.recordException(e)
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String?) {
        crashReporter?.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Int) {
        crashReporter?.setCustomKey(key, value)
    }

    /**
     * Wraps the text in a RuntimeException so that it takes the same path as report.
     */
    @JvmStatic
    fun reportMessage(message: String) = report(RuntimeException(message))

    fun setString(key: String, value: String?) = setCustomKey(key, value)

    fun logError(e: Throwable) = report(e)
}
