/*
 * Holds one store purchase and moves it to and from the options JSON, nested as
 * subscription.purchase; readJson replaces all three identifiers, and writeJson overwrites the
 * parent's subscription key with a new object.
 */
package billing

import jsonutil.JsonHelper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class Purchase(var sku: String = "", private var token: String? = null, private var purchaseId: String? = null) {
    var isSubscription = true

    /**
     * A subscription that the user has not cancelled.
     */
    var isAutoRenewing = true

    fun getToken(): String? = token

    fun getPurchaseId(): String? = purchaseId

    /**
     * Reads the purchase from the billing options: subscription.purchase.
     */
    fun readJson(json: JsonObject?) {
        val obj = JsonHelper.getObject(JsonHelper.getObject(json, "subscription"), "purchase")
        // A missing sku reads as the empty string, never null.
        sku = JsonHelper.getString(obj, "sku") ?: ""
        token = JsonHelper.getString(obj, "token")
        purchaseId = JsonHelper.getString(obj, "purchaseId")
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val obj = LinkedHashMap<String, JsonElement>()
        JsonHelper.setString(obj, "sku", sku)
        JsonHelper.setString(obj, "token", token)
        JsonHelper.setString(obj, "purchaseId", purchaseId)
        // Anything else under the parent's subscription key is replaced, not merged.
        parent["subscription"] = JsonObject(mapOf("purchase" to JsonObject(obj)))
    }
}
