// Stand-in for the OK Tracer SDK's disk usage reports (the SDK is not served): it starts and sends nothing.
package diskusage

import android.content.Context
import android.util.Log

object DiskUsage {
    fun initialize(context: Context) {
        Log.i("Tracer", "DiskUsage initialized on ${Thread.currentThread().name}")
    }
}
