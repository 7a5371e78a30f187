/*
 * Parses the raw remote_config_defaults JSON into a string map and answers getString from it.
 */
package yo.lib.mp.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import runtime.AppContext
import yo.app.R

/**
 * The remote config's default values, which ship with the app.
 */
class DefaultRemoteConfigSource : RemoteConfigSource {
    /**
     * Lazy: read and parsed on the first getString only; every value must be a JSON primitive,
     * e.g. true becomes "true".
     */
    private val values by lazy {
        val text = AppContext.instance.context.resources.openRawResource(R.raw.remote_config_defaults).bufferedReader().use { it.readText() }
        (Json.parseToJsonElement(text) as JsonObject).mapValues { it.value.jsonPrimitive.content }
    }

    override fun getString(key: String): String? = values[key]
}
