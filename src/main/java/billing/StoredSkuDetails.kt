/*
 * Keeps a store product's listing as a flat JSON object, so it can be written to the options and
 * read back later; toJson writes every field, and fromJson rebuilds a StoredSkuDetails from such
 * an object.
 */
package billing

import jsonutil.JsonHelper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * A product kept in the options, for when the store can't be reached.
 */
class StoredSkuDetails(
    override val sku: String,
    override val price: String?,
    override val priceAmountMicros: Long,
    override val currency: String,
    override val introductoryPrice: String?,
    override val introductoryPriceAmountMicros: Long,
) : SkuDetails {
    companion object {
        /**
         * A missing key, a non-primitive value or text that isn't a whole number reads as 0, so a
         * broken amount never fails the read.
         */
        private fun getLong(json: JsonObject, key: String): Long = (json[key] as? JsonPrimitive)?.longOrNull ?: 0L

        fun fromJson(json: JsonObject): SkuDetails? {
            // The sku is the only required field: without it the entry is dropped as null, while a
            // missing currency becomes empty.
            val sku = JsonHelper.getString(json, "sku") ?: return null
            return StoredSkuDetails(sku, JsonHelper.getString(json, "price"), getLong(json, "priceAmountMicros"),
                JsonHelper.getString(json, "currency") ?: "", JsonHelper.getString(json, "introductoryPrice"),
                getLong(json, "introductoryPriceAmountMicros"))
        }

        fun toJson(details: SkuDetails): JsonElement {
            val map = LinkedHashMap<String, JsonElement>()
            JsonHelper.setString(map, "sku", details.sku)
            JsonHelper.setString(map, "price", details.price)
            map["priceAmountMicros"] = JsonPrimitive(details.priceAmountMicros)
            JsonHelper.setString(map, "currency", details.currency)
            JsonHelper.setString(map, "introductoryPrice", details.introductoryPrice)
            map["introductoryPriceAmountMicros"] = JsonPrimitive(details.introductoryPriceAmountMicros)
            return JsonObject(map)
        }
    }
}
