/*
 * Converts a landscape item to and from a JSON object with its id, name, thumbnail URL and locked
 * flag; info is not serialized.
 */
package landscapes

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape as a screen shows it: its id and name, its thumbnail, and whether it is locked for a free user.
 */
class LandscapeItem(val landscapeId: String, val name: String) {
    var info: LandscapeInfo? = null
    var thumbnailUrl: String? = null
    var isLocked = false

    /**
     * A null thumbnailUrl is written as a JSON null.
     */
    fun toObject(): JsonObject = JsonObject(
        mapOf("landscapeId" to JsonPrimitive(landscapeId), "name" to JsonPrimitive(name), "thumbnailUrl" to JsonPrimitive(thumbnailUrl),
            "locked" to JsonPrimitive(isLocked)),
    )

    override fun toString(): String = landscapeId

    companion object {
        fun fromObject(json: JsonObject?): LandscapeItem {
            // Throws when json, landscapeId or name is missing.
            val item = LandscapeItem(json!!["landscapeId"]!!.jsonPrimitive.content, json["name"]!!.jsonPrimitive.content)
            // Only a string primitive is kept, so a JSON null or a number leaves the URL null,
            // which matches what toObject writes.
            item.thumbnailUrl = (json["thumbnailUrl"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            item.isLocked = json["locked"]?.jsonPrimitive?.booleanOrNull ?: false
            return item
        }
    }
}
