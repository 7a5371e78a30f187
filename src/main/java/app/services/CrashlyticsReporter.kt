/*
 * Forwards crash reporting calls to the FirebaseCrashlytics singleton, fetched again on every
 * call. These calls are custom keys of several types, recorded exceptions, log lines and a request
 * to send unsent reports.
 */
package app.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import telemetry.CrashReporter

class CrashlyticsReporter : CrashReporter {
    override fun setCustomKey(key: String, value: String?) {
        // A null string value is stored as the literal text "null" rather than passed through.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value ?: "null")
    }

    override fun setCustomKey(key: String, value: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Int) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Long) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Float) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun recordException(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    override fun log(s: String) {
        FirebaseCrashlytics.getInstance().log(s)
    }

    override fun sendUnsentReports() {
        FirebaseCrashlytics.getInstance().sendUnsentReports()
    }
}
