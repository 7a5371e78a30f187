package units

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel
import kotlin.math.roundToInt

/**
 * Formats a value in the unit that the options give its aspect ("distance": "km" or "mi").
 */
object UnitFormatter {
    val UNITS = mapOf("distance" to listOf("km", "mi"))
    private val METERS = mapOf("km" to 1000f, "mi" to 1609.344f)

    fun getUnit(aspect: String): String =
        (YoModel.options.root["units"] as? JsonObject)?.get(aspect)?.jsonPrimitive?.content ?: UNITS.getValue(aspect)[0]

    fun setUnit(aspect: String, unit: String) {
        // Copies the existing entries so other aspects keep their units.
        val units = LinkedHashMap((YoModel.options.root["units"] as? JsonObject) ?: emptyMap())
        units[aspect] = JsonPrimitive(unit)
        YoModel.options.root["units"] = JsonObject(units)
        YoModel.options.apply()
    }

    /**
     * The value is in meters for "distance".
     */
    fun format(aspect: String, value: Float, withUnit: Boolean): String {
        val unit = getUnit(aspect)
        // Rounds to one decimal: 2500 m in km gives 2.5, and 1609.344 m in mi gives 1.0. A unit
        // missing from METERS throws.
        val text = (value / METERS.getValue(unit) * 10).roundToInt().div(10f).toString()
        return if (withUnit) "$text $unit" else text
    }
}
