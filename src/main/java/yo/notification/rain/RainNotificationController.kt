package yo.notification.rain

import android.content.Context

/**
 * Tells the user when rain is coming.
 */
class RainNotificationController(val context: Context) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
