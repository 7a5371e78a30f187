package yo.lib.mp.model.options

import files.FileManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.event.ChangeEvent
import rs.core.event.Signal
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * The user's options, kept as one JSON document in the app's files.
 */
class YoOptions {
    val onChange = Signal<Any?>()
    val onSaveFinish = ChangeEvent()
    val root = LinkedHashMap<String, JsonElement>()
    private var loaded = false
    private val file: File
        get() = File(FileManager.fileSystem.filesDir, "options.json")

    fun isLoaded(): Boolean = loaded

    fun load() {
        val file = file
        root.clear()
        if (file.exists()) root.putAll(Json.parseToJsonElement(file.readText()) as JsonObject)
        YoModel.billingModel.readJson(root["billing"] as JsonObject?)
        location.LocationInfos.reset()
        loaded = true
    }

    /**
     * Saves the options and tells the listeners.
     */
    fun apply() {
        if (BillingOptions.isInvalid) {
            val billing = LinkedHashMap<String, JsonElement>()
            YoModel.billingModel.writeJson(billing)
            root["billing"] = JsonObject(billing)
            BillingOptions.isInvalid = false
        }
        file.writeText(JsonObject(root).toString())
        onSaveFinish.dispatch()
        onChange.dispatch(null)
    }
}
