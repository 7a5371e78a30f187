/*
 * Maps each notification option to a key of the options' root JSON, and reads booleans with a
 * default when the key is missing or isn't a boolean.
 */
package ki

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * The notification options. Setters only stage a value in the options; YoModel.options.apply() saves them.
 */
object NotificationSettings {
    /**
     * Ties one key and its default to the private get and set, so a setting reads and writes as a
     * property.
     */
    class Flag(private val key: String, private val default: Boolean) {
        var isEnabled: Boolean
            get() = get(key, default)
            set(value) = set(key, value)
    }

    val alerts = Flag("alertsNotification", true)
    val umbrella = Flag("umbrellaNotification", true)
    val temperatureLeap = Flag("temperatureLeapNotification", true)
    /**
     * Of the four flags, only this one is off by default.
     */
    val temperatureInStatusBar = Flag("temperatureInStatusBar", false)

    /**
     * A missing key reads as "default"; any other primitive's text is used as the theme.
     */
    var theme: String
        get() = YoModel.options.root["notificationTheme"]?.jsonPrimitive?.content ?: "default"
        set(value) {
            YoModel.options.root["notificationTheme"] = JsonPrimitive(value)
        }

    /**
     * Unlike the others, this is on unless the stored text is exactly false, so a missing value or
     * one such as "no" reads as true.
     */
    fun isOngoingEnabled(): Boolean = YoModel.options.root["ongoingNotification"]?.jsonPrimitive?.content != "false"

    fun setShowOngoing(value: Boolean) = set("ongoingNotification", value)

    fun isShowOnLockScreen(): Boolean = get("showOnLockScreen", true)

    fun setShowOnLockScreen(value: Boolean) = set("showOnLockScreen", value)

    fun isShowForecast(): Boolean = get("showForecast", false)

    fun setShowForecast(value: Boolean) = set("showForecast", value)

    fun isLandscapeEnabled(): Boolean = get("landscapeNotification", true)

    fun setLandscapeNotification(value: Boolean) = set("landscapeNotification", value)

    private fun get(key: String, default: Boolean): Boolean = YoModel.options.root[key]?.jsonPrimitive?.booleanOrNull ?: default

    private fun set(key: String, value: Boolean) {
        YoModel.options.root[key] = JsonPrimitive(value)
    }
}
