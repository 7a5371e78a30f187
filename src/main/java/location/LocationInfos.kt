package location

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import runtime.AppContext
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * The places the app knows, by id: those of the data file that ships with the app (res/raw/locations.json), and
 * those the user added or changed, kept in the options.
 */
object LocationInfos {
    private val infos = LinkedHashMap<String, LocationInfo>()
    private var homeId = ""

    @JvmStatic
    fun get(id: String?): LocationInfo? {
        // The places are read on first use.
        load()
        return infos[id]
    }

    /**
     * A place the app knows for sure: one of the location manager's ids.
     */
    @JvmName("require")
    fun get(id: String): LocationInfo = checkNotNull(get(id as String?)) { "Unknown location $id" }

    fun add(info: LocationInfo) {
        load()
        infos[info.id] = info
        // Saved to the options at once, so the place survives reset() and a reread.
        info.apply()
    }

    private fun load() {
        // A non-empty map means the places were already read; reset() empties it to force a
        // reread.
        if (infos.isNotEmpty()) return
        val text = AppContext.instance.context.resources.openRawResource(R.raw.locations).bufferedReader().use { it.readText() }
        val json = Json.parseToJsonElement(text) as JsonObject
        for (item in json["locations"] as JsonArray) {
            val place = item as JsonObject
            val id = place["id"]!!.jsonPrimitive.content
            // A missing radar value means no radar; a missing id or name throws.
            infos[id] = LocationInfo(id, place["name"]!!.jsonPrimitive.content, place["radar"]?.jsonPrimitive?.booleanOrNull ?: false, country = place["country"]?.jsonPrimitive?.content)
        }
        // The file's home id is kept as the fallback for getHomeId.
        homeId = json["home"]!!.jsonPrimitive.content
        for ((id, element) in YoModel.options.root["locations"] as? JsonObject ?: emptyMap()) {
            val place = element as JsonObject
            // A place the user added that isn't in the file gets a new entry; its name is set
            // next.
            val info = infos.getOrPut(id) { LocationInfo(id, "", false, country = place["country"]?.jsonPrimitive?.contentOrNull) }
            // The stored name replaces the file's name and must be present.
            info.name = place["name"]!!.jsonPrimitive.content
            info.seasonId = place["seasonId"]?.jsonPrimitive?.contentOrNull
        }
    }

    /**
     * Forgets the places read, so that they are read again with the options.
     */
    fun reset() = infos.clear()

    fun getHomeId(): String {
        load()
        // A home chosen in the options wins over the file's.
        return YoModel.options.root["homeId"]?.jsonPrimitive?.content ?: homeId
    }
}
