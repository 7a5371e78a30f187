/*
 * Holds the billing state (current purchase, license key coupon, temporary unlock and product
 * list) and picks which product ids to offer. The setters mark the model invalid and call apply()
 * to push the change into BillingOptions and the global options. The license manager recomputes
 * unlimited access, and onSubscriptionChange is dispatched. readJson restores this state from
 * stored options, and writeJson writes it back, taking products from the billing service when it
 * is ready. Changes raise isSubscriptionChangePending, which is cleared through
 * applyPendingSubscriptionChange; that call fails if nothing is pending.
 */
package yo.lib.mp.model.billing

import config.BuildFlags
import jsonutil.JsonHelper
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import tracking.ErrorTracker
import billing.Purchase
import billing.ServiceId
import billing.SkuDetails
import billing.StoredSkuDetails
import features.BuildFeatures
import features.Store
import rs.core.event.ChangeEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.BillingOptions

class BillingModel {

    var coupon: String? = null

    private var _licenseKeyCoupon: String? = null
    /**
     * Set by invalidate(); apply() does nothing while this is false.
     */
    private var isInvalid = false

    private var _purchase: Purchase? = null
    val purchase: Purchase?
        get() = _purchase

    private var _isTemporaryUnlocked = false

    var isTemporaryUnlocked: Boolean
        get() {
            return _isTemporaryUnlocked
        }
        set(value) {
            if (this._isTemporaryUnlocked == value) return

            this._isTemporaryUnlocked = value
            // Only turning the unlock on marks a pending change; turning it off still saves,
            // recomputes unlimited access and notifies listeners.
            if (value) {
                isSubscriptionChangePending = true
            }
            // invalidate() must come before apply(), which returns early unless the model is
            // invalid.
            invalidate()
            apply()
            YoModel.licenseManager.updateUnlimited()
            onSubscriptionChange.dispatch()
        }

    val isTemporaryUnlimitedUser: Boolean
        get() {
            // True only when unlocked temporarily and neither a purchase nor a license key coupon
            // already grants access.
            return _isTemporaryUnlocked && !isUnlimitedSubscribed && licenseKeyCoupon == null
        }


    /**
     * Dispatched when the purchase, the license key coupon or the temporary unlock changes.
     */
    var onSubscriptionChange = ChangeEvent()

    var selectedServiceId: String? = null

    /**
     * Raised by purchase, coupon and unlock changes and persisted as changePending; cleared only
     * by applyPendingSubscriptionChange.
     */
    var isSubscriptionChangePending = false
        private set

    private var storedSkuDetailsList: List<SkuDetails> = listOf()

    /**
     * List of products from the billing service, or the stored list when the service has none.
     */
    val skuDetailsList: List<SkuDetails>
        get() {
            // An empty list from the service falls back to the list restored by readJson.
            val controllerPayload = YoModel.billingController.service.skuDetails
            if (controllerPayload.isNotEmpty()) {
                return controllerPayload
            }
            // model loaded from json, return it
            return storedSkuDetailsList
        }

    /**
     * The remote config key month_sku takes priority; a null value falls back to
     * UNLIMITED_MONTHLY.
     */
    val monthlySku: String
        get() = YoModel.remoteConfig.getString("month_sku") ?: UNLIMITED_MONTHLY

    val lifetimeSku: String
        get() {
            if (BuildFlags.isPaymentTest) return "test_inapp_39" // payment test
            return UNLIMITED_LIFETIME
        }

    /**
     * A coupon equal to the promo constant decides the id before anything else. Otherwise the
     * remote or test yearly id is used unless the license manager reports a discount. Example:
     * discountPercent 20 with a null yearDiscountId gives YEARLY_40_OFF; discountPercent 0 gives
     * year_sku from remote config, or UNLIMITED_YEARLY when that is null.
     */
    val yearlySku: String
        get() {
            if (coupon == HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON) {
                return if (BuildFlags.isPaymentTest) {
                    YEARLY_40_OFF
                } else {
                    HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID
                }
            }
            // Payment-test builds for two particular stores replace the remote value with a test
            // subscription id.
            var yearlySku = YoModel.remoteConfig.getString("year_sku")
            if (BuildFeatures.store == Store.RUSTORE) {
                if (BuildFlags.isPaymentTest) {
                    yearlySku = TEST_DAY_SUBSCRIPTION_ID
                }
            }
            if (BuildFeatures.store == Store.APPBAZAR) {
                if (BuildFlags.isPaymentTest) {
                    yearlySku = "test_day_16"
                }
            }
            yearlySku = yearlySku ?: UNLIMITED_YEARLY
            val licenseManager = YoModel.licenseManager

            val percent = licenseManager.discountPercent
            var yearlySkuToBuyForLicenceKey = licenseManager.yearDiscountId ?: YEARLY_40_OFF
            if (percent == 0) {
                yearlySkuToBuyForLicenceKey = yearlySku
            }

            return yearlySkuToBuyForLicenceKey
        }

    val licenseKeyCoupon: String?
        get() {
            return _licenseKeyCoupon
        }

    var isUnlimitedSubscribed = false

    var hasUserTriedIntroductorySubscription = false

    @JvmField
    var werePurchasesUpdated = false

    /**
     * Persists the change by invalidating BillingOptions and applying the global options; it is a
     * no-op unless invalidate() was called first.
     */
    fun apply() {
        if (!isInvalid) return

        BillingOptions.invalidate()
        YoModel.options.apply()
    }

    fun applyPendingSubscriptionChange() {
        // Throws IllegalStateException when no change is pending, so callers must check
        // isSubscriptionChangePending first.
        check(isSubscriptionChangePending) { "isSubscriptionChangePending is false" }
        isSubscriptionChangePending = false
        invalidate()
        apply()
    }

    /**
     * Ignores repeats. A non-null key marks a pending change, while clearing with null does not;
     * both paths save, recompute unlimited access and notify listeners.
     */
    fun setLicenseKeyCoupon(value: String?) {
        if (this._licenseKeyCoupon == value) return

        _licenseKeyCoupon = value
        if(value != null) {
            isSubscriptionChangePending = true
        }
        invalidate()
        apply()
        YoModel.licenseManager.updateUnlimited()
        onSubscriptionChange.dispatch()
    }

    fun setPurchase(value: Purchase?) {
        val licenseManager = YoModel.licenseManager
        // Sets the temporary unlock before the duplicate checks below, so it happens even when the
        // purchase itself is unchanged.
        if (licenseManager.isTemporaryUnlimitedRu && value != null) {
            checkNotNull(licenseManager.billingModel).isTemporaryUnlocked = true
        }
        val oldPurchase = _purchase
        if (oldPurchase == null && value == null) return

        // Two purchases with the same token count as the same, so no save or event follows.
        if (value != null && oldPurchase != null && oldPurchase.getToken() == value.getToken()) return

        this._purchase = value
        invalidate()
        apply()
        // Runs before the dispatch, so the unlimited flag already reflects the new purchase when
        // listeners are told.
        updateUnlimitedSubscribed()
        // Any accepted purchase change, including removal, marks a pending change.
        isSubscriptionChangePending = true
        onSubscriptionChange.dispatch()
    }


    private fun updateUnlimitedSubscribed() {
        // Asks the license manager to recompute only when the flag actually flips.
        val curValue = purchase != null
        if (isUnlimitedSubscribed == curValue) return

        isUnlimitedSubscribed = curValue
        YoModel.licenseManager.updateUnlimited()
    }

    /**
     * Restores state without dispatching events or calling apply(); the keys match those written
     * by writeJson.
     */
    fun readJson(json: JsonObject?) {
        isSubscriptionChangePending = JsonHelper.getBoolean(json, "changePending", false)
        _isTemporaryUnlocked = JsonHelper.getBoolean(json, "unlockedForPeople", false)
        val coupon = JsonHelper.getString(json, "licenseKeyCoupon")
        // Only a coupon shaped like a license key is kept; otherwise the previous value remains.
        if (isLicenseKeyCoupon(coupon)) {
            _licenseKeyCoupon = coupon
        }
        hasUserTriedIntroductorySubscription = JsonHelper.getBoolean(json, "hasUserTriedIntroductorySubscription", false)
        selectedServiceId = JsonHelper.getString(json, "selectedServiceId")
        val subscriptionObj = JsonHelper.getObject(json, "subscription")
        val jsonServiceId = JsonHelper.getString(subscriptionObj, "serviceId")
        val purchaseObj = JsonHelper.getObject(subscriptionObj, "purchase")
        // For stores other than the two excluded ones, and a primary, secondary or absent service
        // id, a stored purchase must come with a signature.
        if (purchaseObj != null &&
                BuildFeatures.store !== Store.RUSTORE &&
                BuildFeatures.store !== Store.APPBAZAR &&
                (jsonServiceId == null || jsonServiceId == ServiceId.primary() || jsonServiceId == ServiceId.secondary())
        ) {
            val signature = JsonHelper.getString(subscriptionObj, "signature")
            if (signature == null) {
                // Reports and stops reading. Fields read above keep their new values, while
                // purchase, unlimited flag and stored products keep their previous ones.
                ErrorTracker.report(IllegalStateException("Purchase signature is null"))
                return
            }
        }
        _purchase = null
        if (purchaseObj != null) {
            val purchase = Purchase()
            purchase.readJson(json)
            // A purchase carrying the dummy id is dropped, leaving no purchase.
            if (!isDummyPurchase(purchase.getPurchaseId())) _purchase = purchase
        }
        // Set directly, without asking the license manager to recompute.
        isUnlimitedSubscribed = purchase != null
        val productJsonArray = JsonHelper.getArray(json, "products")
        val skuDetailsList = mutableListOf<SkuDetails>()
        if (productJsonArray != null) {
            for (i in 0 until productJsonArray.size) {
                // Each element must be an object or the cast throws; entries that fromJson rejects
                // are skipped.
                val productObj = productJsonArray[i] as JsonObject
                val details = StoredSkuDetails.fromJson(productObj)
                if (details != null) {
                    skuDetailsList.add(details)
                }
            }
        }
        this.storedSkuDetailsList = skuDetailsList
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.setBoolean(parent, "changePending", isSubscriptionChangePending)
        JsonHelper.setBoolean(parent, "unlockedForPeople", _isTemporaryUnlocked)
        JsonHelper.setString(parent, "licenseKeyCoupon", _licenseKeyCoupon)
        JsonHelper.setBoolean(parent, "hasUserTriedIntroductorySubscription", hasUserTriedIntroductorySubscription)
        JsonHelper.setString(parent, "selectedServiceId", selectedServiceId)

        val purchase = purchase
        // The purchase writes its own keys into the same parent map.
        purchase?.writeJson(parent)

        val billingController = YoModel.billingController
        // Products are written only while a service is attached and ready. Service products are
        // preferred and the stored list is used when they are empty; no products key is written if
        // both are empty.
        if (billingController.isServiceAttached) {
            val service = billingController.service
            if (service.isReady()) {
                val productsJsonList = mutableListOf<JsonElement>()
                val controllerDetailsList = service.skuDetails
                val detailList = controllerDetailsList.ifEmpty { storedSkuDetailsList }
                for (details in detailList) {
                    val productJson = StoredSkuDetails.toJson(details)
                    productsJsonList.add(productJson)
                }
                if (productsJsonList.isNotEmpty()) {
                    JsonHelper.setArray(parent, "products", JsonArray(productsJsonList))
                }
            }
        }
    }

    private fun invalidate() {
        isInvalid = true
    }

    companion object {

        /**
         * Matches five groups of four hex digits joined by hyphens, case-insensitive, with
         * surrounding whitespace allowed; for example " 1a2b-3C4D-0000-ffff-9999 " matches.
         */
        private val LICENSE_KEY_REGEXP =
            Regex(
                "\\s*[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}\\s*",
                RegexOption.IGNORE_CASE,
            )

        const val UNLIMITED_LIFETIME = "unlimited_lifetime"
        const val UNLIMITED_MONTHLY = "unlimited_monthly"
        const val UNLIMITED_YEARLY = "unlimited_yearly"

        const val TEST_DAY_SUBSCRIPTION_ID = "test_day_2"
        const val YEARLY_40_OFF = "yearly_40_off"
        const val HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID = "one_year_40_off"

        const val HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON = "yo2021"
        const val PAR_DUMMY_RUSTORE_PURCHASE_ID: String = "c40c5697-12f5-434a-9fbb-04d875a63e92"

        /**
         * Compares against the constant dummy id; null gives false.
         */
        fun isDummyPurchase(purchaseId: String?): Boolean {
            return purchaseId == PAR_DUMMY_RUSTORE_PURCHASE_ID
        }

        fun isLicenseKeyCoupon(coupon: String?): Boolean {
            if (coupon == null) return false

            return LICENSE_KEY_REGEXP.matches(coupon)
        }
    }
}
