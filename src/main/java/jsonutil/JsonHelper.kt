/*
 * Reads and writes single values of kotlinx JSON objects; readers give the default or null when
 * the object is null, the key is absent or the value has another type.
 */
package jsonutil

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

object JsonHelper {
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean =
        (json?.get(key) as? JsonPrimitive)?.booleanOrNull ?: default

    /**
     * A JSON null gives null; a number or boolean comes back as its text, so 5 reads as "5".
     */
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.contentOrNull

    fun getObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    fun getArray(json: JsonObject?, key: String): JsonArray? = json?.get(key) as? JsonArray

    /**
     * Setters write into a mutable map, because a JsonObject itself can't be changed.
     */
    fun setBoolean(parent: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        parent[key] = JsonPrimitive(value)
    }

    /**
     * A null value removes the key.
     */
    fun setString(parent: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value == null) parent.remove(key) else parent[key] = JsonPrimitive(value)
    }

    fun setArray(parent: MutableMap<String, JsonElement>, key: String, value: JsonArray) {
        parent[key] = value
    }
}
