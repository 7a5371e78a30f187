package yo.location.ui.mp.search

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A row of the search list: one of the user's places, or a place the geo server found (place).
 */
class LocationListItem(id: String, val place: JsonObject?, val title: String = listOfNotNull(
    place?.get("name")?.jsonPrimitive?.content, place?.get("country")?.jsonPrimitive?.content?.uppercase()).joinToString(", ")) : dn.ListItem(id) {
    override fun toString(): String = id
}
