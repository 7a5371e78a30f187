package launch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The parameters a screen is opened with, by key.
 */
class LaunchParams(val map: MutableMap<String, Any?> = LinkedHashMap()) {
    /**
     * This is the same map the params hold, so changes show through both.
     */
    fun toMap(): Map<String, Any?> = map

    fun has(key: String): Boolean = map.containsKey(key)

    /**
     * Throws ClassCastException when the key holds something other than a string.
     */
    fun getString(key: String): String? = map[key] as String?

    fun getString(key: String, default: String): String = getString(key) ?: default

    fun putString(key: String, value: String?) {
        map[key] = value
    }

    /**
     * A JSON object kept as its text.
     */
    fun getObject(key: String): JsonObject? = getString(key)?.let { Json.parseToJsonElement(it) as JsonObject }

    /**
     * Throws ClassCastException when the key holds something other than a boolean.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = map[key] as Boolean? ?: default
}
