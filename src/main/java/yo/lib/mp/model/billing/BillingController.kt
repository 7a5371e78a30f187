/*
 * Chooses the active billing service, copies its purchases into the shared billing model and loads
 * product details. start must run first: it attaches a service, registers listeners and, once the
 * block check answers, requests purchases and SKU details. Services are cached per id, and attach
 * and detach swap the active one while resetting the model. When toCheckRustorePurchasesInPlay is
 * set, the Play and RuStore services are queried side by side and onPurchasesUpdated merges them,
 * preferring the RuStore purchase. Play currency or user origin changes re-pick the service unless
 * one was explicitly selected.
 */
package yo.lib.mp.model.billing

import state.AppState
import billing.BillingService
import billing.Purchase
import billing.ServiceId
import features.BuildFeatures
import features.Store
import config.BuildFlags
import tracking.ErrorTracker
import rs.core.RsError
import rs.core.p
import rs.core.task.Task
import rs.core.task.TaskGroup
import yo.lib.mp.model.YoModel

class BillingController {
    var isStarted = false
    private var _service: BillingService? = null
    /**
     * Caches services by id so requestService returns the same instance for an id; entries are
     * never removed, so a detached service stays reusable.
     */
    private var serviceMap: MutableMap<String, BillingService> = mutableMapOf()

    private val onPlayCurrencyRubChange: (String?)->kotlin.Unit =
        { value: String? ->
            p ( "onPlayCurrencyRubChange(), value=$value, preferred serviceId=${findPreferredServiceId()}")
            updateService()
        }

    private val onUserOriginChange = {
        updateService()
    }

    /**
     * Does nothing when billingModel.selectedServiceId is set, so an explicit choice pins the
     * service; otherwise it reattaches only if the preferred id differs from the current one.
     */
    private fun updateService() {
        if (YoModel.billingModel.selectedServiceId == null) {

            val preferredServiceId = findPreferredServiceId()
            if (service.id != preferredServiceId) {
                detach()
                attach(preferredServiceId)
            }
        }
    }

    /**
     * For example, a PLAY_STORE or BETA build where Play billing looks blocked and RuStore billing
     * is available gives rustore, and the same build otherwise gives googlePlay. Other builds give
     * rustore if RuStore is preferred, huawei on HUAWEI, else googlePlay.
     */
    private fun findPreferredServiceId(): String {
        return if (BuildFeatures.store == Store.PLAY_STORE || BuildFeatures.store == Store.BETA) {
            if (YoModel.licenseManager.isPlayBillingBlockedEstimation() && BuildFeatures.isRustoreBillingAvailable()) {
                ServiceId.rustore()
            } else {
                ServiceId.googlePlay()
            }
        } else if (BuildFeatures.isRustoreBillingPreferred()) {
            ServiceId.rustore()
        } else if (BuildFeatures.store == Store.HUAWEI) {
            ServiceId.huawei()
        } else {
            ServiceId.googlePlay()
        }
    }

    // When RuStore purchases are also checked in Play, a RuStore purchase takes precedence
    private val onPurchasesUpdated: () -> Unit = {
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            // The dual-service path assumes a Play store build; check throws IllegalStateException
            // otherwise.
            check(BuildFeatures.store == Store.PLAY_STORE)
            val playService = requestService(ServiceId.googlePlay())
            val playRuService = requestService(ServiceId.rustore())
            var subscription = findPurchase(playService.purchases)
            val ruStoreSubscription = findPurchase(playRuService.purchases)
            if (ruStoreSubscription != null) {
                subscription = ruStoreSubscription
            }
            if (subscription != null) {
                model.setPurchase(subscription)
            } else if (playService.werePurchasesUpdated && playRuService.werePurchasesUpdated) {
                model.setPurchase(null)
            }
        } else {
            // Single-service mode takes the purchase straight from the attached service; null
            // clears the model's purchase.
            model.setPurchase(findPurchase(service.purchases))
        }
        val yearSkuDetails = ArrayList(service.skuDetails).find { it.sku == YoModel.billingModel.yearlySku
        }
        model.hasUserTriedIntroductorySubscription =
            yearSkuDetails?.introductoryPrice == null || yearSkuDetails.introductoryPrice == ""
        model.apply()
        model.werePurchasesUpdated = true
    }

    // Picks the last purchase whose product id is a known subscription or lifetime SKU
    private fun findPurchase(list: List<Purchase>): Purchase? =
        list.findLast { p ->
            val sku = p.sku
            // findLast returns the last match, so for SKUs [monthly_a, other, yearly_b] the result
            // is yearly_b; unlimited_lifetime counts only on PLAY_STORE or RUSTORE builds.
            sku.contains("monthly")
                    || sku.contains("yearly")
                    || (sku == "unlimited_lifetime" && (BuildFeatures.store == Store.PLAY_STORE || BuildFeatures.store == Store.RUSTORE))
                    || sku == "test_inapp_39"
                    || sku == "test_day_2"
                    || sku == "test_day_16"
        }

    /**
     * Creates the service through the factory on first request; checkNotNull throws if
     * YoModel.billingServiceFactory is unset.
     */
    private fun requestService(id: String) =
        serviceMap.getOrPut(id) { checkNotNull(YoModel.billingServiceFactory).createBillingService(id) }

    val isServiceAttached get() = _service != null

    /**
     * Throws when nothing is attached, so every caller except attach relies on start having
     * attached a service.
     */
    val service
        get() = _service
            ?: throw  IllegalStateException("Required value was null.")

    val model
        get() = YoModel.billingModel

    /**
     * Remote config values: null falls back to a default and an empty string drops the entry. For
     * example, month_sku null and year_sku "" give unlimited_monthly and yearly_40_off, plus any
     * store-specific extras.
     */
    private fun collectProductIds(): ArrayList<String> {
        val result = ArrayList<String>()
        var monthSku = YoModel.remoteConfig.getString("month_sku") ?: "unlimited_monthly"
        if (monthSku != "") {
            result.add(monthSku)
        }

        var yearSku = YoModel.remoteConfig.getString("year_sku")
        // Debug RuStore and AppBazar builds replace the yearly SKU with a test SKU regardless of
        // remote config.
        if (BuildFeatures.store == Store.RUSTORE && BuildFlags.isDebug) {
            yearSku = "test_day_2"
        }
        if (BuildFeatures.store == Store.APPBAZAR && BuildFlags.isDebug) {
            yearSku = "test_day_16"
        }
        if (yearSku == null) {
            ErrorTracker.report(IllegalStateException("yearSku is null"))
            yearSku = "unlimited_yearly"
        }
        if (yearSku != "") {
            result.add(yearSku)
        }
        // Reads service.id, so this must run after _service is assigned, as attach does.
        if (BuildFeatures.store == Store.RUSTORE || service.id == ServiceId.rustore()) {
            result.add(model.lifetimeSku)
        }
        var saleYearSku = YoModel.remoteConfig.getString("sale_year_sku") ?: "yearly_40_off"
        if (saleYearSku != "") {
            result.add(saleYearSku)
        }
        if (BuildFeatures.store == Store.HUAWEI) {
            result.add("one_year_40_off")
        }

        return result
    }

    /**
     * Dual mode groups the Play task with a RuStore task, added only if ignoreCache or RuStore is
     * not blocked; callback fires inside the checkBlocked answer, so it may run later than this
     * method returns.
     */
    fun requestSkuDetailsTask(ignoreCache: Boolean, callback: (Task) -> Unit) {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            this.service.createSkuDetailsTask(ignoreCache).also { callback.invoke(it) }
            return
        }
        val group = TaskGroup()
        val playService = requestService(ServiceId.googlePlay())
        val playRuService = requestService(ServiceId.rustore())
        playService.setProductIds(collectProductIds())
        group.add(playService.createSkuDetailsTask(ignoreCache))
        playRuService.checkBlocked { isPlayBlocked ->
            if (ignoreCache || !isPlayBlocked) {
                playRuService.setProductIds(collectProductIds())
                playRuService.createSkuDetailsTask(ignoreCache).also { group.add(it) }
            }
            callback.invoke(group)
        }
    }


    fun attach(serviceId: String) {
        val service = requestService(serviceId)
        if (isServiceAttached) {
            detach()
        }
        // _service must be set before collectProductIds, which reads service.id.
        _service = service
        service.setProductIds(collectProductIds())
        // Copies the new service's flag so the model does not keep the reset value from detach.
        model.werePurchasesUpdated = service.werePurchasesUpdated
        // In dual mode this listener is skipped because start registers it on both services
        // instead.
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) service.onPurchasesChange.addListener(onPurchasesUpdated)
    }

    fun start() {
        isStarted = true
        attach(YoModel.billingModel.selectedServiceId ?: findPreferredServiceId())
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            requestService(ServiceId.googlePlay()).onPurchasesChange.addListener(onPurchasesUpdated)
            requestService(ServiceId.rustore()).onPurchasesChange.addListener(onPurchasesUpdated)
        }
        // When blocked, a PLAY_STORE build still refreshes Play purchases and SKU details
        // directly; otherwise the normal request paths run.
        service.checkBlocked { isPlayBlocked ->
            if (isPlayBlocked) {
                if (BuildFeatures.store == Store.PLAY_STORE) {
                    val playService = requestService(ServiceId.googlePlay())
                    playService.updatePurchases(false)
                    playService.setProductIds(collectProductIds())
                    playService.createSkuDetailsTask(false).start()
                }
            } else {
                this.requestPurchases(false)
                this.requestSkuDetailsTask(false) { sdTask: Task ->
                    sdTask.start()
                }
            }
        }
        // Registered after attach, since these listeners call updateService, which reads service.
        YoModel.licenseManager.playCurrency.addListener(onPlayCurrencyRubChange)
        YoModel.licenseManager.onUserOriginChange.addListener(onUserOriginChange)
    }

    fun requestPurchases(ignoreCache: Boolean) {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            // The loadPurchases flag is true whenever not blocked; load errors are only logged,
            // not passed on.
            service.checkBlocked { isPlayBlocked ->
                service
                    .loadPurchases(ignoreCache || !isPlayBlocked) { _: List<Purchase>, error: RsError? ->
                        if (error != null) rs.core.severe("Purchases load error: ${error.details}")
                    }
            }
            return
        }
        check(BuildFeatures.store == Store.PLAY_STORE)
        val playService = requestService(ServiceId.googlePlay())
        val ruStoreService = requestService(ServiceId.rustore())
        // Play purchases always refresh; RuStore refreshes only on ignoreCache or when its block
        // check reports not blocked.
        playService.updatePurchases(ignoreCache)
        ruStoreService.checkBlocked { isPlayBlocked ->
            if (ignoreCache || !isPlayBlocked) {
                ruStoreService.updatePurchases(ignoreCache)
            }
        }
    }

    fun isDiscountStillGranted(): Boolean {
        // True only when no discount has an expiration date; an empty discount list gives true.
        return !service.discounts.any { it.expirationDate != null }
    }

    fun openSubscriptionPage(subscription: Purchase) {
        // Throws when the service has no page URL for the purchase's SKU.
        val skuDetails = service.getSubscriptionPageUrl(subscription.sku)
            ?: throw IllegalStateException("Required value was null.")
        AppState.openUri(skuDetails)
    }

    private fun detach() {
        // Removes the listener only in single mode, matching where attach added it.
        if ( !YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            service.onPurchasesChange
                .removeListener(onPurchasesUpdated)
        }
        // Resets the model so a purchase from the old service does not linger after switching.
        model.setPurchase(null)
        model.hasUserTriedIntroductorySubscription = false
        model.werePurchasesUpdated = false
        model.apply()
        _service = null
    }
}
