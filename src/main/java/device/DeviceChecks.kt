package device

import kotlinx.serialization.json.JsonPrimitive
import yo.lib.mp.model.YoModel

object DeviceChecks {
    fun isWeatherSupported(): Boolean = true

    /**
     * The user keeps the weather in the status bar.
     */
    fun isOngoingNotificationEnabled(): Boolean =
        (YoModel.options.root["ongoingNotification"] as? JsonPrimitive)?.content != "false"
}
