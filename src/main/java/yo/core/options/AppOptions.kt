/*
 * Reads and writes single app options as JSON primitives in YoModel.options.root, with a default
 * when a key is absent or its value doesn't parse as that type. The setters of install id, ints,
 * longs and locale call apply right away; setLandscapeSelected leaves that to its caller.
 */
package yo.core.options

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import yo.lib.mp.model.YoModel

object AppOptions {
    /**
     * A getter, so each call reads the current root of YoModel.options.
     */
    private val root get() = YoModel.options.root

    /**
     * Shifts the app's clock, in ms: a debug option.
     */
    fun getTimeOffset(): Long = root["timeOffset"]?.jsonPrimitive?.longOrNull ?: 0L

    fun getInstallId(): String = root["installId"]?.jsonPrimitive?.content ?: ""

    fun setInstallId(value: String) {
        root["installId"] = JsonPrimitive(value)
        YoModel.options.apply()
    }

    fun isRated(): Boolean = root["rated"]?.jsonPrimitive?.booleanOrNull ?: false

    /**
     * The user asked to be reminded to rate the app, and the time has come.
     */
    fun isRateReminderDue(): Boolean {
        // No stored time means no reminder; a stored 1000 is due once the clock reads 1000 ms or
        // later.
        val time = root["rateReminderTime"]?.jsonPrimitive?.longOrNull ?: return false
        return System.currentTimeMillis() >= time
    }

    @JvmStatic
    fun wasLandscapeSelected(): Boolean = root["landscapeSelected"]?.jsonPrimitive?.booleanOrNull ?: false

    /**
     * Does not call apply; LandscapeManager.selectLandscape applies right after calling it.
     */
    fun setLandscapeSelected() {
        root["landscapeSelected"] = JsonPrimitive(true)
    }

    fun putInt(key: String, value: Int) {
        root[key] = JsonPrimitive(value)
        YoModel.options.apply()
    }

    fun putLong(key: String, value: Long) {
        root[key] = JsonPrimitive(value)
        YoModel.options.apply()
    }

    fun getLocale(): String? = root["locale"]?.jsonPrimitive?.content

    fun setLocale(value: String) {
        root["locale"] = JsonPrimitive(value)
        YoModel.options.apply()
    }
}
