// Stand-in for the OK Tracer SDK's crash reporting (the SDK is not served): it starts and sends nothing.
package crashreport

import android.content.Context
import android.util.Log

object CrashReport {
    fun initialize(context: Context) {
        Log.i("Tracer", "CrashReport initialized")
    }
}
