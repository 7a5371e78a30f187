package locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.core.task.Task2
import runtime.AppContext
import java.util.Locale

/**
 * Loads the texts of a locale, or of the device's locale when none is given: the default texts, with the
 * locale's own over them.
 */
class LocaleLoadTask(private val locale: String?) : Task2() {
    override fun doStart() {
        val tag = locale ?: Locale.getDefault().let { Strings.localeTag(it.language, it.country) }
        val provider = LocaleResources.provider
        // This is a new map, so the locale's texts can replace the defaults key by key.
        val texts = HashMap(read(provider.getDefaultResource()))
        // With no resource for the tag, only the default texts are used.
        provider.getResource(tag)?.let { texts.putAll(read(it)) }
        Strings.setTexts(texts)
        done()
    }

    private fun read(resourceId: Int): Map<String, String> {
        val text = AppContext.instance.context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
        // Every value must be a JSON primitive; only its text is kept.
        return (Json.parseToJsonElement(text) as JsonObject).mapValues { it.value.jsonPrimitive.content }
    }
}
