/*
 * Keeps the weather provider choices in the app options JSON, under "providers" keyed by request,
 * and under "locationWeather" keyed by location id and then by setting. getProviderId reads them
 * in that order. Both setters rebuild the objects they touch as fresh copies through with, and
 * then call the options' apply.
 */
package weather

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * Which weather provider serves a request ("current" or "forecast"): the location's own choice, else the one the
 * user chose for all locations, else the default. "default" stands for no choice.
 */
object WeatherProviders {
    /**
     * getDefaultProviderId returns this for every request and does not read its requestId.
     */
    const val DEFAULT_PROVIDER_ID = "foreca"

    /**
     * names also knows nws, metar and aeris, which this list leaves out.
     */
    val providerIds = listOf("foreca", "foreca-nowcasting", "yrno", "openmeteo")

    val alternativeProviderIds = listOf("yrno", "openmeteo")

    private val names = mapOf(
        "foreca" to "Foreca", "foreca-nowcasting" to "Foreca Nowcasting", "yrno" to "yr.no",
        "openmeteo" to "Open-Meteo", "nws" to "National Weather Service", "metar" to "METAR", "aeris" to "Aeris",
    )

    /**
     * Gives null for a null id or for an id that names lacks.
     */
    fun getProviderName(id: String?): String? = names[id]

    fun getDefaultProviderId(requestId: String): String = DEFAULT_PROVIDER_ID

    fun getSelectedProviderId(requestId: String): String? =
        (YoModel.options.root["providers"] as? JsonObject)?.get(requestId)?.jsonPrimitive?.content

    fun resolveProviderId(requestId: String): String = getSelectedProviderId(requestId) ?: getDefaultProviderId(requestId)

    fun formatProviderName(id: String?): String? = getProviderName(id)

    fun findProviderId(locationId: String, requestId: String): String = getProviderId(locationId, requestId)

    fun getRequestProviderName(requestId: String, id: String): String? = getProviderName(id)

    /**
     * Example: if the location has no "current" entry of its own and providers is
     * {"current":"yrno"}, this gives yrno; with neither set, it gives foreca.
     */
    fun getProviderId(locationId: String, requestId: String): String =
        getLocationValue(locationId, requestId) ?: resolveProviderId(requestId)

    /**
     * Saves the choice for all locations.
     */
    fun setProviderId(requestId: String, id: String?) {
        YoModel.options.root["providers"] = with(requestId, id, YoModel.options.root["providers"] as? JsonObject)
        YoModel.options.apply()
    }

    /**
     * A location's own weather setting: its "current" or "forecast" provider, or its "station".
     */
    fun getLocationValue(locationId: String, key: String): String? =
        ((YoModel.options.root["locationWeather"] as? JsonObject)?.get(locationId) as? JsonObject)?.get(key)?.jsonPrimitive?.content

    fun setLocationValue(locationId: String, key: String, value: String?) {
        val all = YoModel.options.root["locationWeather"] as? JsonObject
        // with first edits the location's own object and then stores it back into the
        // all-locations object. A location whose last key is removed stays as an empty object.
        YoModel.options.root["locationWeather"] = with(locationId, with(key, value, all?.get(locationId) as? JsonObject), all)
        YoModel.options.apply()
    }

    /**
     * Returns a new ordered copy of json, or of an empty map. A null or "default" value removes
     * the key, a JsonElement is stored as it is, and anything else is stored as its string.
     */
    private fun with(key: String, value: Any?, json: JsonObject?): JsonObject {
        val map = LinkedHashMap<String, JsonElement>(json ?: emptyMap())
        when (value) {
            null, "default" -> map.remove(key)
            is JsonElement -> map[key] = value
            else -> map[key] = JsonPrimitive(value.toString())
        }
        return JsonObject(map)
    }
}
