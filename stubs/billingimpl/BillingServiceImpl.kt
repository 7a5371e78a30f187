// Stand-in for the stores' billing (Play, RuStore, Huawei): no store can be had here. It answers like a store whose
// user has bought nothing: it lists the products it sells, and its payment screen ends without a purchase, the user
// not signed in to the store or cancelling. Only a test's own call (addPurchase) gives it a purchase.
package billingimpl

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.logging2.PaylibLoggerFactoryAdapter
import billing.Discount
import billing.PlanChangeMode
import billing.Purchase
import billing.ServiceId
import billing.ServiceProduct
import billing.SkuDetails
import billing.StoredSkuDetails
import billing.purchase.ProductIdProvider
import billing.purchase.PurchaseRepositories
import billing.purchase.PurchaseStatusChecker
import billing.purchase.TokenValidityChecker
import features.BuildFeatures
import features.Store
import logging.ExternalPaymentLogger
import logging.ExternalPaymentLoggerFactory
import platform.AndroidBillingService
import repository.AuthorizationDataSource
import repository.PendingPurchaseRepository
import repository.ProductTypeRepository
import repository.RuStoreInstallStatusRepository
import repository.RustoreAuthorizationInfoRepository
import repository.SystemTimeRepository
import repository.WebAuthorizationInfoRepository
import rs.core.RsError
import rs.core.event.ChangeEvent
import rs.core.task.Task2
import runtime.AppContext

class BillingServiceImpl : AndroidBillingService {
    /**
     * The store this build sells through.
     */
    override val id = when (BuildFeatures.store) {
        Store.RUSTORE -> ServiceId.rustore()
        Store.HUAWEI -> ServiceId.huawei()
        else -> ServiceId.googlePlay()
    }
    override val purchases = ArrayList<Purchase>()
    override var werePurchasesUpdated = false
        private set
    override val skuDetails = ArrayList<SkuDetails>()
    override val discounts = ArrayList<Discount>()
    override val onPurchasesChange = ChangeEvent()
    override val onStateChange = ChangeEvent()
    override val usesProductList = false
    override val products = emptyList<ServiceProduct>()
    private var productIds = emptyList<String>()
    private val repositories = PurchaseRepositories(PendingPurchaseRepository(), ProductTypeRepository())
    private val webAuthorization = WebAuthorizationInfoRepository()
    private val logger = PaylibLoggerFactoryAdapter(object : ExternalPaymentLoggerFactory {
        override fun create(tag: String) = object : ExternalPaymentLogger {
            override fun d(throwable: Throwable?, message: () -> String) { Log.d(tag, message(), throwable) }
            override fun e(throwable: Throwable?, message: () -> String) { Log.e(tag, message(), throwable) }
            override fun i(throwable: Throwable?, message: () -> String) { Log.i(tag, message(), throwable) }
            override fun v(throwable: Throwable?, message: () -> String) { Log.v(tag, message(), throwable) }
            override fun w(throwable: Throwable?, message: () -> String) { Log.w(tag, message(), throwable) }
        }
    }).create("Billing")

    override fun isReady(): Boolean = true

    override fun setProductIds(ids: List<String>) {
        productIds = ids
    }

    /**
     * The store's prices of the products asked for, in US dollars.
     */
    override fun createSkuDetailsTask(ignoreCache: Boolean): Task2 = object : Task2() {
        override fun doStart() {
            skuDetails.clear()
            for (sku in productIds) {
                val micros = PRICES[sku] ?: continue
                skuDetails.add(StoredSkuDetails(sku, "$" + micros / 10_000 / 100.0, micros, "USD", null, 0L))
            }
            onStateChange.dispatch()
            done()
        }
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

    override fun getSubscriptionPageUrl(sku: String): String {
        val packageName = AppContext.instance.context.packageName
        return if (BuildFeatures.store == Store.RUSTORE) "https://www.rustore.ru/catalog/app/$packageName"
        else "https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName"
    }

    /**
     * The store asks the user to sign in, and no one signs in here; a signed-in user would cancel.
     */
    override fun launchBillingFlow(activity: Activity, requestCode: Int, sku: String, oldToken: String?, mode: PlanChangeMode, onError: (RsError) -> Unit) {
        repositories.pendingPurchaseRepository.productId = sku
        logger.i(null) { "launchBillingFlow: " + ProductIdProvider(repositories).invoke() }
        val context = AppContext.instance.context
        val authorized = PurchaseStatusChecker(RuStoreInstallStatusRepository(context), RustoreAuthorizationInfoRepository(AuthorizationDataSource()),
            webAuthorization).isAuthorized() &&
            TokenValidityChecker(webAuthorization, SystemTimeRepository { System.currentTimeMillis() }).getValidAuthorizationInfo() != null
        repositories.pendingPurchaseRepository.productId = null
        onError(if (authorized) RsError("cancelled", "Cancelled") else RsError("unauthorized", "Sign in to the store"))
    }

    override fun handleActivityResult(data: Intent?) = Unit

    fun addPurchase(purchase: Purchase) {
        purchases.add(purchase)
        updatePurchases(true)
    }

    companion object {
        private val PRICES = mapOf(
            "unlimited_monthly" to 990_000L,
            "unlimited_yearly" to 5_990_000L,
            "yearly_40_off" to 3_590_000L,
            "unlimited_lifetime" to 14_990_000L,
        )
    }
}
