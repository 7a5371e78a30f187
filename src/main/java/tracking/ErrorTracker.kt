package tracking

import rs.core.severe
import telemetry.CrashReporter

object ErrorTracker {
    private var crashReporter: CrashReporter? = null

    fun setCrashReporter(reporter: CrashReporter) {
        crashReporter = reporter
    }

    fun report(e: Throwable) {
        severe(e)
        crashReporter?.recordException(e)
    }

    fun reportMessage(message: String) = report(RuntimeException(message))
}
