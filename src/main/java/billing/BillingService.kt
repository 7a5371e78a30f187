package billing

import rs.core.RsError
import rs.core.event.ChangeEvent
import rs.core.task.Task2

/**
 * A store's billing: its products, the user's purchases, and the store's own pages.
 */
interface BillingService {
    val id: String
    val purchases: List<Purchase>
    val werePurchasesUpdated: Boolean
    val skuDetails: List<SkuDetails>
    val discounts: List<Discount>
    val onPurchasesChange: ChangeEvent

    fun isReady(): Boolean

    fun setProductIds(ids: List<String>)

    fun createSkuDetailsTask(ignoreCache: Boolean): Task2

    /**
     * Tells whether the store refuses this user, as Play does in some countries.
     */
    fun checkBlocked(callback: (Boolean) -> Unit)

    fun updatePurchases(ignoreCache: Boolean)

    fun loadPurchases(ignoreCache: Boolean, callback: (List<Purchase>, RsError?) -> Unit)

    fun getSubscriptionPageUrl(sku: String): String?
}
