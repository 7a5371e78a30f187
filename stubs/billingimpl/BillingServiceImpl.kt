// Stand-in for the stores' billing (Play, RuStore, Huawei): no store can be had here. It answers like a store
// whose user has bought nothing; only a test's own call (addPurchase) gives it a purchase.
package billingimpl

import billing.BillingService
import billing.Discount
import billing.Purchase
import billing.SkuDetails
import rs.core.RsError
import rs.core.event.ChangeEvent
import rs.core.task.Task2

class BillingServiceImpl : BillingService {
    override val id = ""
    override val purchases = ArrayList<Purchase>()
    override var werePurchasesUpdated = false
        private set
    override val skuDetails = ArrayList<SkuDetails>()
    override val discounts = ArrayList<Discount>()
    override val onPurchasesChange = ChangeEvent()

    override fun isReady(): Boolean = true

    override fun setProductIds(ids: List<String>) = Unit

    /**
     * The store lists no products.
     */
    override fun createSkuDetailsTask(ignoreCache: Boolean): Task2 = object : Task2() {
        override fun doStart() = done()
    }

    override fun checkBlocked(callback: (Boolean) -> Unit) = callback(false)

    override fun updatePurchases(ignoreCache: Boolean) {
        werePurchasesUpdated = true
        onPurchasesChange.dispatch()
    }

    override fun loadPurchases(ignoreCache: Boolean, callback: (List<Purchase>, RsError?) -> Unit) {
        updatePurchases(ignoreCache)
        callback(purchases, null)
    }

    override fun getSubscriptionPageUrl(sku: String): String? = null

    fun addPurchase(purchase: Purchase) {
        purchases.add(purchase)
        updatePurchases(true)
    }
}
