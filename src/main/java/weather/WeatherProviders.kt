package weather

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * Which weather provider serves a request ("current" or "forecast"): the one the user chose, else the default.
 */
object WeatherProviders {
    const val DEFAULT_PROVIDER_ID = "foreca"

    fun getProviderId(locationId: String, requestId: String): String {
        val providers = YoModel.options.root["providers"] as? JsonObject
        return providers?.get(requestId)?.jsonPrimitive?.content ?: DEFAULT_PROVIDER_ID
    }
}
