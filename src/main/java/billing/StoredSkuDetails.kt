package billing

import jsonutil.JsonHelper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A product kept in the options, for when the store can't be reached.
 */
object StoredSkuDetails {
    fun fromJson(json: JsonObject): SkuDetails? {
        val sku = JsonHelper.getString(json, "sku") ?: return null
        return SkuDetails(sku, JsonHelper.getString(json, "price") ?: "", JsonHelper.getString(json, "introductoryPrice"))
    }

    fun toJson(details: SkuDetails): JsonElement {
        val map = LinkedHashMap<String, JsonElement>()
        JsonHelper.setString(map, "sku", details.sku)
        JsonHelper.setString(map, "price", details.price)
        JsonHelper.setString(map, "introductoryPrice", details.introductoryPrice)
        return JsonObject(map)
    }
}
