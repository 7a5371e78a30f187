// Stand-in for the OK Tracer SDK's crash reporting (the SDK is not served): it catches the app's uncaught exceptions
// and keeps the report of each crash, which it would send; it sends nothing.
package crashreport

import android.content.Context
import android.util.Log
import app.logging.UncaughtHandlers

object CrashReport {
    /**
     * The crashes caught, the latest last.
     */
    val reports = ArrayList<Throwable>()

    fun initialize(context: Context) {
        UncaughtHandlers.addDefaultHandler { _, e -> reports.add(e) }
        Log.i("Tracer", "CrashReport initialized")
    }
}
