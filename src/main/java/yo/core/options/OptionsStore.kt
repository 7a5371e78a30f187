/*
 * Keeps the launch count and the last version code in the options root, 0 and -1 when absent.
 */
package yo.core.options

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

object OptionsStore {
    private val root get() = YoModel.options.root

    fun getLaunchCount(): Int = root["launchCount"]?.jsonPrimitive?.intOrNull ?: 0

    /**
     * Does not call apply, unlike setLastVersionCode.
     */
    fun setLaunchCount(value: Int) {
        root["launchCount"] = JsonPrimitive(value)
    }

    /**
     * -1 until the first launch has stored one.
     */
    fun getLastVersionCode(): Int = root["lastVersionCode"]?.jsonPrimitive?.intOrNull ?: -1

    fun setLastVersionCode(value: Int) {
        root["lastVersionCode"] = JsonPrimitive(value)
        YoModel.options.apply()
    }
}
