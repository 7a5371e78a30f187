package yo.core.options

import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * Reads the options root afresh on every call.
 */
object GeoLocationOptions {
    /**
     * The location service the user chose; null means the default one.
     */
    fun getServiceId(): String? = YoModel.options.root["geoLocationServiceId"]?.jsonPrimitive?.content
}
