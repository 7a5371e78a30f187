package yo.core.options

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import yo.lib.mp.model.YoModel

object AppOptions {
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

    fun getLocale(): String? = root["locale"]?.jsonPrimitive?.content

    fun setLocale(value: String) {
        root["locale"] = JsonPrimitive(value)
        YoModel.options.apply()
    }
}
