package app.services

import android.os.Handler
import android.os.Looper

/**
 * Watches whether the whole app is in the background.
 */
class ApplicationBackgroundMonitor {
    /**
     * When the app is shown or hidden, the ongoing notification is told, once the activity's stop is through.
     */
    fun start() {
        Host.visibilitySignal.add {
            // Posted, so it runs on the main thread after the current dispatch returns.
            Handler(Looper.getMainLooper()).post { Host.ongoingNotificationController?.onActivityStart() }
        }
    }
}
