package geoserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import runtime.AppContext
import yo.app.R

/**
 * Stand-in for the app's geo server, which is not here: it finds places by name, or the one nearest to a point, in a
 * plain data file of places (res/raw/places.json).
 */
object GeoServer {
    private val places: List<JsonObject> by lazy {
        val text = AppContext.instance.context.resources.openRawResource(R.raw.places).bufferedReader().use { it.readText() }
        (Json.parseToJsonElement(text) as JsonArray).map { it as JsonObject }
    }

    private fun JsonObject.text(key: String): String = this[key]!!.jsonPrimitive.content

    /**
     * The places whose name, or a word of it, starts with the query, ignoring case; names that start with it first.
     */
    fun search(query: String): List<JsonObject> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        return places.filter { place -> place.text("name").lowercase().split(' ', '-').any { it.startsWith(q) } || place.text("name").lowercase().startsWith(q) }
            .sortedBy { if (it.text("name").lowercase().startsWith(q)) 0 else 1 }
    }

    fun findNearest(latitude: Double, longitude: Double): JsonObject? = places.minByOrNull {
        val dLat = it["lat"]!!.jsonPrimitive.double - latitude
        val dLon = it["lon"]!!.jsonPrimitive.double - longitude
        dLat * dLat + dLon * dLon
    }
}
