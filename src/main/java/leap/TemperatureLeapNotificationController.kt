package leap

import android.content.Context

/**
 * Tells the user when the temperature is about to change sharply.
 */
class TemperatureLeapNotificationController(val context: Context) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
