/*
 * Crash reporting: custom keys with five value types, recorded exceptions, log lines, and sending
 * reports that were not yet sent.
 */
package telemetry

interface CrashReporter {
    fun setCustomKey(key: String, value: String?)

    fun setCustomKey(key: String, value: Boolean)

    fun setCustomKey(key: String, value: Int)

    fun setCustomKey(key: String, value: Long)

    fun setCustomKey(key: String, value: Float)

    fun recordException(e: Throwable)

    fun log(s: String)

    fun sendUnsentReports()
}
