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
    val onStateChange: ChangeEvent

    /**
     * Some stores list their products themselves instead of taking the ids of the products to show.
     */
    val usesProductList: Boolean
    val products: List<ServiceProduct>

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

    fun findSubscription(sku: String): Purchase? = purchases.find { it.sku == sku && it.isSubscription }

    /**
     * The first purchase with this sku, subscription or not.
     */
    fun findPurchase(sku: String): Purchase? = purchases.find { it.sku == sku }

    /**
     * Same event as onPurchasesChange. The functions below likewise return their properties
     * unchanged.
     */
    fun purchasesUpdatedSignal(): ChangeEvent = onPurchasesChange

    fun usesProducts(): Boolean = usesProductList

    fun products(): List<ServiceProduct> = products

    fun skuDetailsList(): List<SkuDetails> = skuDetails
}
