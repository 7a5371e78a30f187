package leap

import android.content.Context

/**
 * Tells the user when the temperature is about to change sharply.
 */
class TemperatureLeapNotificationController(context: Context) {
    fun start() {
    }
}
