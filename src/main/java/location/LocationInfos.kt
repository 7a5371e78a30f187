package location

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import runtime.AppContext
import yo.app.R

/**
 * The places the app knows, by id: at first those of the data file that ships with the app (res/raw/locations.json).
 */
object LocationInfos {
    private val infos = LinkedHashMap<String, LocationInfo>()
    private var homeId = ""

    @JvmStatic
    fun get(id: String?): LocationInfo? {
        load()
        return infos[id]
    }

    private fun load() {
        if (infos.isNotEmpty()) return
        val text = AppContext.instance.context.resources.openRawResource(R.raw.locations).bufferedReader().use { it.readText() }
        val json = Json.parseToJsonElement(text) as JsonObject
        for (item in json["locations"] as JsonArray) {
            val place = item as JsonObject
            val id = place["id"]!!.jsonPrimitive.content
            infos[id] = LocationInfo(id, place["name"]!!.jsonPrimitive.content, place["radar"]?.jsonPrimitive?.booleanOrNull ?: false, country = place["country"]?.jsonPrimitive?.content)
        }
        homeId = json["home"]!!.jsonPrimitive.content
    }

    fun getHomeId(): String {
        load()
        return homeId
    }
}
