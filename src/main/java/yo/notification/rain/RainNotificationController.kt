package yo.notification.rain

import android.content.Context

/**
 * Tells the user when rain is coming.
 */
class RainNotificationController(context: Context) {
    fun start() {
    }
}
