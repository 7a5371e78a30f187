package devtools

import android.app.Application
import android.os.StrictMode

object DebugTools {
    /**
     * Debug builds report slow work on the main thread.
     */
    fun install(application: Application) {
        // Every thread check, logged only; nothing is stopped.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    }
}
