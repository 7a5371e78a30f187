/*
 * Drives the subscription purchase screen. It builds the list of purchasable variants from the
 * billing model: yearly, monthly, lifetime, coupon unlock, temporary unlimited and back to free.
 * It publishes the screen through an observable ViewState and reports user intents as
 * SubscriptionEvent signals for the view. The view calls onViewCreated first to supply launch
 * arguments and subscribe to billing, then startObserving to load SKU details and follow the
 * service-selection dialog; stopObserving, onViewDestroyed and onDispose undo that. SKU details
 * load through one tracked task whose finish callback rebuilds the variants or emits an error
 * event. Most state changes pass through updateViewState, which recomputes the buttons from the
 * current variants and selection.
 */
package subscription

import billing.BillingService
import billing.Purchase
import billing.ServiceId
import billing.ServiceProduct
import billing.SkuDetails
import billing.SkuType
import features.BuildFeatures
import features.Store
import locale.Strings
import launch.LaunchParams
import rs.core.RsError
import rs.core.event.EventSignal
import rs.core.event.ObservableProperty
import rs.core.log
import rs.core.task.Task
import rs.core.task.Task2
import rs.core.task.TaskEvent
import rs.lib.mp.ui.ViewModel
import ui.AlertData
import ui.ReminderData
import ui.ServiceInfo
import util.FormatUtils
import yo.core.options.AppOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.ui.BillingServiceDialogViewModel
import tracking.ErrorTracker
import tracking.EventTracker

class SubscriptionViewModel : ViewModel() {
    /**
     * Holds the SKU details request while it runs. While it is non-null, loadSkuDetails will not
     * start another load; it is cleared by the finish callback or by cancelSkuDetailsLoad.
     */
    private var skuDetailsTask: Task? = null
    /**
     * Starts from ViewState.initial(), which builds the translated pager texts, and is exposed
     * read-only through state.
     */
    private val _state = ObservableProperty(ViewState.initial())
    /**
     * Set only by onViewCreated. Every launch-flag getter below reads it, so reading hasMockSku,
     * isSaleMode or isReminderMode before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var arguments: LaunchParams
    val state: ObservableProperty<ViewState> get() = _state

    private val _events = EventSignal<SubscriptionEvent>()

    val events: EventSignal<SubscriptionEvent> get() = _events

    /**
     * Holds the last list built by loadSubscriptionVariantsFromModel. updateViewState copies it
     * into the state, and its size decides whether the yearly variant becomes selected on the next
     * rebuild.
     */
    private var variants: List<SubscriptionVariant> = listOf()
    /**
     * Set by the user through onVariantSelected or by the variant rebuild; onButtonClick requires
     * it to be non-null.
     */
    private var selectedVariant: SubscriptionVariant? = null

    /**
     * Both getters read YoModel on every access, so they follow whatever service the controller
     * holds at the moment of the call.
     */
    private val billingModel: BillingModel get() = YoModel.billingModel
    private val billingService: BillingService
        get() = YoModel.requireBillingController().service

    /**
     * When this launch flag is set, price data comes from createMockSkus, the product-list checks
     * are skipped and no SKU request is sent.
     */
    private val hasMockSku: Boolean
        get() = arguments.getBoolean("arg_mock_sku", false)

    /**
     * Service-specific product list
     */
    private val serviceSkus: List<ServiceProduct>
        get() {
            return billingService.products
        }

    /**
     * Sku details list of the current billing service, or mock sku details when requested.
     */
    private val skuDetailsOf : List<SkuDetails> get() {
        return if (hasMockSku) createMockSkus() else billingModel.skuDetailsList
    }

    private val isReminderMode: Boolean
        get() = arguments.getBoolean("reminder", false)

    private val isSaleMode: Boolean
        get() = arguments.getBoolean("saleMode", false)

    /**
     * Kept as a field so that subscribe and unsubscribe pass the same function instance to the
     * listener lists.
     */
    private val onServiceStateChanged: () -> Unit = {
        loadSubscriptionVariantsFromModel()
    }

    /**
     * Only forwards the change as SubscriptionChangedEvent; the variant list is not rebuilt here.
     */
    private val onSubscriptionChanged: () -> Unit = {
        log("Subscriptions", "ViewMode.onSubscriptionChange")
        _events.dispatch(SubscriptionEvent.SubscriptionChangedEvent)
    }

    /**
     * Paired with unsubscribeFromBilling, which both onViewDestroyed and onDispose call.
     */
    private fun subscribeToBilling() {
        val controller = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val billingService = controller.service

        with(billingModel) {
            onSubscriptionChange.addListener(onSubscriptionChanged)
        }
        billingService.onStateChange.addListener(onServiceStateChanged)
    }

    private fun unsubscribeFromBilling() {
        val controller = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val billingService = controller.service

        with(billingModel) {
            onSubscriptionChange.removeListener(onSubscriptionChanged)
        }
        billingService.onStateChange.removeListener(onServiceStateChanged)
    }

    /**
     * isUiAllowed is passed through to the controller's task request; force only matters when a
     * task is already pending.
     */
    private fun loadSkuDetails(isUiAllowed: Boolean, force: Boolean) {
        log("Subscriptions","startSkuDetailsLoadTask: isUiAllowed=$isUiAllowed, force=$force")
        // An unforced call while a task is pending does nothing. A forced call (retry) with a
        // pending task reaches the next check, which reports to ErrorTracker and also returns, so
        // a second task is not started alongside a pending one.
        if (skuDetailsTask != null && !force) return

        log("Subscriptions","startSkuDetailsLoadTaskIfNeeded: starting ...")
        if (skuDetailsTask != null) {
            ErrorTracker.report(IllegalStateException("Sku details load task already started"))
            return
        }

        // The loader has to be set inside the callback, because updateViewState resets showLoader
        // to false before it applies the callback.
        updateViewState {
            showErrorSection = false
            showVariantsSection = false
            showLoader = true
        }

        val processModel = YoModel

        val controller = processModel.requireBillingController()
        val skuDetailsList = processModel.billingModel.skuDetailsList
        // Cached details are shown at once. That rebuild ends in updateViewState, which sets
        // showVariantsSection to true and showLoader back to false while the fresh request is
        // still running.
        if (skuDetailsList.isNotEmpty()) {
            loadSubscriptionVariantsFromModel()
        }

        // Mock mode never contacts the store: it hides the loader and builds variants from
        // createMockSkus, leaving skuDetailsTask null.
        if (hasMockSku) {
            updateViewState { showLoader = false }
            loadSubscriptionVariantsFromModel()
            return
        }

        // The task is stored before start(), so cancelSkuDetailsLoad can reach it and a later
        // unforced load sees it as pending.
        controller.requestSkuDetailsTask(isUiAllowed) { task ->
            skuDetailsTask = task
            task.onFinishCallback = onRequestSkuDetailsFinish
            task.start()
        }
    }

    private val onRequestSkuDetailsFinish = object : Task2.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task
            // Cleared first so that a later loadSkuDetails is not blocked by a finished task. The
            // callback is then detached so the task no longer refers to this handler.
            skuDetailsTask = null
            log("Subscriptions","onRequestSkuDetailsFinish(): error=" + task.error)
            updateViewState { showLoader = false }
            task.onFinishCallback = null
            if (task.isCancelled) {
                return
            }
            // In mock mode any request error is ignored and the mock variants are shown instead.
            if (hasMockSku) {
                loadSubscriptionVariantsFromModel()
                return
            }
            val error = task.error
            if (error != null) {
                // The last argument becomes showEmbedded. It is true when no SKU details are
                // cached, such as a failed first load, and false when an older list is still
                // available.
                _events.dispatch(SubscriptionEvent.ShowProductListError(
                    error.userMessage ?: Strings.translate("Error"),
                    Strings.translate("Retry"),
                    Strings.translate("Error"),
                    error.details,
                    error,
                    skuDetailsOf.isEmpty()
                ))
                return
            }
            onSkuDetailsLoaded()
        }
    }

    private fun onSkuDetailsLoaded() {
        log("Subscriptions","onSkuDetailsLoaded")
        loadSubscriptionVariantsFromModel()
    }

    private fun emitUnlockForCoupon() {
        _events.dispatch(SubscriptionEvent.UnlockForCouponEvent)
    }

    private fun emitBackToFree() {
        _events.dispatch(SubscriptionEvent.BackToFreeEvent)
    }

    private fun emitTemporaryUnlimited() {
        _events.dispatch(SubscriptionEvent.TemporaryUnlimitedEvent)
    }

    /**
     * Builds two entries, i = 1 and i = 2, since until excludes 3. The first has sku
     * unlimited_monthly with price and introductory price "100"; the second has unlimited_yearly
     * with "200". Both share one currency and priceAmountMicros and have an introductory amount of
     * 0.
     */
    private fun createMockSkus(): List<SkuDetails> {
        val list = ArrayList<SkuDetails>()
        for (i in 1 until 3) {
            list.add(object : SkuDetails {
                override val currency: String
                    get() = "RU"
                override val priceAmountMicros: Long
                    get() = 2592000000L
                override val sku: String
                    get() = if (i == 1) "unlimited_monthly" else "unlimited_yearly"
                override val introductoryPrice: String?
                    get() = (i * 100).toString()
                override val introductoryPriceAmountMicros: Long
                    get() = 0L
                override val price: String?
                    get() = (i * 100).toString()
            })
        }
        return list
    }

    /**
     * Checks if item is present on the service
     */
    private fun isSkuAvailable(sku: String): Boolean {
        val controller = YoModel.requireBillingController()
        val service = controller.service
        // Services that use a product list are checked against their product SKUs. All others, and
        // mock mode, are checked against the loaded SKU details, so an empty details list disables
        // every variant.
        if (!hasMockSku && service.usesProductList) {
            serviceSkus.forEach { serviceSku ->
                when (serviceSku.sku) {
                    sku -> return true
                }
            }
            return false
        }
        return billingModel.skuDetailsList.any { it.sku == sku }
    }

    /**
     * Asking to buy the SKU of the active subscription throws. The two custom keys are set first,
     * so the report carries both SKUs. Any other SKU, including a different subscription, only
     * emits PurchaseFlow.
     */
    private fun startPurchase(sku: String, skuType: String) {
        val currentPurchase = billingModel.purchase
        // check if we requested to buy current subscription
        if (currentPurchase != null && currentPurchase.isSubscription && currentPurchase.sku == sku) {
            ErrorTracker.setCustomKey("currentSku", currentPurchase.sku)
            ErrorTracker.setCustomKey("sku", sku)
            throw IllegalStateException("Attempting to buy the current subscription")
        }

        _events.dispatch(SubscriptionEvent.PurchaseFlow(sku, skuType))
    }

    /**
     * Only MONTH and YEAR get terms text. It uses price and regularPrice, so loadVariantPrice must
     * fill them first, which the final loop of loadSubscriptionVariantsFromModel ensures. For
     * example, a yearly price of "$20" over a regular "$40" yields a text that bills $20 and
     * renews at $40.
     */
    private fun describeVariant(e: SubscriptionVariant) {
        var description: String
        when(e.type) {
            VariantType.MONTH -> {
                description = Strings.translate("Cancel anytime") + ".\n"
                description += Strings.format("You will be billed {0} for a 1 month subscription that will renew automatically at {1}, billed monthly.", e.price, e.regularPrice)
            }
            VariantType.YEAR -> {
                description = Strings.translate("Cancel anytime") + ".\n"
                description += Strings.format("You will be billed {0} for a 1 year subscription that will renew automatically at {1}, billed yearly.", e.price, e.regularPrice)
            }
            else -> description = ""
        }
        e.terms = description
    }

    /**
     * Fills price fields from the SKU details. Outside mock mode, product-list services get no
     * store prices here: MONTH keeps its defaults and YEAR gets empty strings.
     */
    private fun loadVariantPrice(e: SubscriptionVariant) {
        val billingModel = billingModel

        when(e.type) {
            VariantType.MONTH -> {
                if (!hasMockSku && billingService.usesProductList) {
                    return
                }
                // Monthly uses the same string as both current and regular price, so its terms
                // name one amount twice.
                val item = skuDetailsOf.firstOrNull { it.sku == billingModel.monthlySku }
                if (item != null) {
                    e.price = item.price ?: ""
                    e.regularPrice = e.price
                }
            }
            VariantType.YEAR -> {
                val currency: String
                var amountMicros = 0L
                var price: String? = null
                var oldPrice: String?
                val item: SkuDetails?
                if (hasMockSku || !billingService.usesProductList) {
                    item = skuDetailsOf.firstOrNull { it.sku == billingModel.yearlySku }
                }
                else {
                    item = null
                }
                if (item != null) {
                    amountMicros = item.priceAmountMicros
                    currency = item.currency
                    price = item.price
                    // An introductory offer replaces the amount and price and keeps the regular
                    // price as oldPrice. For example, price "$40" with introductory "$20" gives
                    // price "$20" and regularPrice "$40". Without an offer, both fields hold the
                    // regular price. The mock items carry introductory strings, so they take this
                    // branch with an amount of 0.
                    if (item.introductoryPrice != "" && item.introductoryPrice != null) {
                        amountMicros = item.introductoryPriceAmountMicros
                        price = item.introductoryPrice
                        oldPrice = item.price
                    } else {
                        oldPrice = price
                    }
                } else {
                    // Without a matching item, the subtitle is still built, from zero micros in
                    // USD.
                    currency = "USD"
                    oldPrice = null
                }
                // Outside sale mode, the subtitle is the formatted amount, "/", the translated
                // word Month and, when a monthly item has a non-zero amount, a savings text from
                // PriceFormatter comparing monthly and yearly micros. In sale mode it is the
                // "Regular price" translation with its placeholder cut off.
                val formattedFullPrice: String = if (!isSaleMode) {
                    val fullPrice = FormatUtils.formatPrice(currency, amountMicros)
                    val description = StringBuilder()
                    description.append(fullPrice)
                    description.append("/")
                    description.append(Strings.translate("Month"))
                    var monthlyPrice: String? = null
                    val monthlyItems = skuDetailsOf.filter { it.sku == billingModel.monthlySku }
                    if (monthlyItems.isNotEmpty()) {
                        val item = monthlyItems.first()
                        val monthlyAmountMicros = item.priceAmountMicros
                        if (monthlyAmountMicros != 0L) {
                            monthlyPrice = PriceFormatter.formatSavings(monthlyAmountMicros, amountMicros)
                            description.append(" - ")
                            description.append(monthlyPrice)
                        }
                    }
                    description.toString()
                }
                else Strings.translate("Regular price {0}").replace(" {0}", "")
                e.price = price ?: ""
                e.regularPrice = oldPrice ?: ""
                e.subtitle = formattedFullPrice
            }
            VariantType.LIFETIME -> {
                // Lifetime takes its price from SKU details only for RuStore builds or the RuStore
                // service; elsewhere the remote-config price set by the caller stays.
                if (BuildFeatures.store == Store.RUSTORE || billingService.id == ServiceId.rustoreId()) {
                    val item = skuDetailsOf.firstOrNull { it.sku == billingModel.lifetimeSku }
                    if (item != null) {
                        e.price = item.price
                        e.regularPrice = e.price
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Reload subscription variants from the model
     */
    private fun loadSubscriptionVariantsFromModel() {
        log("Subscriptions", "loadSubscriptionVariantsFromModel")
        val model = billingModel
        val purchase = model.purchase
        // Captured before the rebuild and used only to decide the default selection.
        val oldVariants = variants
        val newVariants = ArrayList<SubscriptionVariant>()
        newVariants.clear()
        // A license-key coupon replaces all store variants with a single coupon-unlock entry,
        // which also becomes the selection.
        if (BillingModel.isLicenseKeyCoupon(model.coupon)) {
            val e = SubscriptionVariant(VariantType.UNLOCK_FOR_COUPON, false)
            e.title = Strings.translate("Remove limitations")
            e.subtitle = Strings.translate("No ads, no limitations, all landscapes available")
            e.price = ""
            e.isBuyEnabled = true
            newVariants.add(e)
            selectedVariant = e
        }
        else {
            // Add yearly variant
            var isBuyEnabled = isSkuAvailable(model.yearlySku)
            // isBuyEnabled starts from SKU availability and is switched off when the user already
            // holds exactly this subscription. That keeps onButtonClick away from the throwing
            // path in startPurchase.
            if (purchase != null && purchase.sku == model.yearlySku && purchase.isSubscription) {
                // current yearly subscription, do not allow buying the same yearly
                isBuyEnabled = false
            }
            var e = SubscriptionVariant(VariantType.YEAR, false)
            e.title = Strings.translate("1 Year")
            e.isBuyEnabled = isBuyEnabled
            loadVariantPrice(e)
            // The yearly entry becomes the selection only when the previous list had exactly one
            // entry, such as the coupon list. On the first build the list is empty, so the earlier
            // selection, possibly null, stays.
            if (oldVariants.size == 1)
            {
                selectedVariant = e
            }
            newVariants.add(e)

            // Sale mode offers only the yearly plan plus the optional temporary entries below.
            if (!isSaleMode) {

                // Add monthly variant
                isBuyEnabled = isSkuAvailable(model.monthlySku)
                if (purchase != null && purchase.sku == model.monthlySku && purchase.isSubscription) {
                    // current monthly subscription, do not allow monthly subscribe
                    isBuyEnabled = false
                }
                e = SubscriptionVariant(VariantType.MONTH, false)
                e.title = Strings.translate("1 Month")
                e.isBuyEnabled = isBuyEnabled
                loadVariantPrice(e)
                newVariants.add(e)

                // Add lifetime variant unless the store is Huawei or AppBazar
                if (BuildFeatures.store != Store.HUAWEI && BuildFeatures.store != Store.APPBAZAR) {
                    isBuyEnabled = isSkuAvailable(model.monthlySku)
                    if (purchase != null && purchase.sku == model.monthlySku && purchase.isSubscription) {
                        // current monthly subscription
                        isBuyEnabled = false
                    }

                    // Shows the remote-config price as is, or "?" when the config returns null;
                    // loadVariantPrice may overwrite it.
                    val fullVersionRemotePrice = YoModel.remoteConfig.getString("full_version_price")
                    e = SubscriptionVariant(VariantType.LIFETIME, false)
                    e.title = Strings.translate("Lifetime")
                    e.subtitle = Strings.translate("One time payment")
                    e.price = fullVersionRemotePrice ?: "?"
                    e.isBuyEnabled = isBuyEnabled
                    loadVariantPrice(e)
                    newVariants.add(e)
                }
            } else {
                // In sale mode the partial list is published early, and the full list is published
                // again at the end of the method.
                variants = newVariants
                updateViewState { showVariantsSection = true }
            }

            // The temporary-unlimited entry is added only while the license manager allows it and
            // the model is not yet unlocked. Otherwise, users already on temporary unlimited get a
            // back-to-free entry.
            if (YoModel.licenseManager.isTemporaryUnlimitedRu && !model.isTemporaryUnlocked) {
                // Add temporary unlimited variant
                val e = SubscriptionVariant(VariantType.TEMPORARY_UNLIMITED, false)
                e.title = "Временно снять ограничения"
                e.price = ""
                e.isBuyEnabled = true
                newVariants.add(e)
            } else if (model.isTemporaryUnlimitedUser) {
                // Add back to free variant
                val e = SubscriptionVariant(VariantType.BACK_TO_FREE, false)
                e.title = Strings.translate("Бесплатная версия")
                e.subtitle = Strings.translate("Вернуться к версии с рекламой")
                e.price = ""
                e.isBuyEnabled = true
                newVariants.add(e)
            }
        }

        // Terms are generated last so that they use the final prices.
        for (i in newVariants) {
            describeVariant(i)
        }

        // updateViewState copies these variants into the state and recomputes the buy button from
        // selectedVariant.
        variants = newVariants
        updateViewState { showVariantsSection = true }
    }

    /**
     * Update the view state from the model
     */
    private fun updateViewState(callback: (ViewState.() -> Unit)? = null) {
        FormatUtils.threadController().checkThread()
        val model = billingModel
        val oldState = _state.value
        val oldVariants = variants
        val selectedVariant = selectedVariant?.type
        val buyButton = ServiceInfo(true, Strings.translate("Next"))
        // The buy button is forced on while the unable-to-pay flag or the ends-warning is active,
        // so onButtonClick can handle those paths. Otherwise it needs some SKU data and a selected
        // variant whose isBuyEnabled is true.
        buyButton.isEnabled = YoModel.licenseManager.isTemporaryUnlimitedUnableToPayRu || oldState.showTemporaryUnlimitedEndsWarningRu
        if (!buyButton.isEnabled) {
            if (hasAnySkus) {
                buyButton.isEnabled = this.selectedVariant?.isBuyEnabled == true
            }
        }
        // Restore stays visible until the model reports that purchases were updated.
        val restoreButton = ServiceInfo(!model.werePurchasesUpdated, Strings.translate("Restore purchases"))
        val sale = if (isSaleMode) Strings.format("Sale! {0}% off", YoModel.licenseManager.discountPercent.toString()) else null

        // Remind me later section
        val oldReminder = oldState.showAgain
        // The reminder row is rebuilt each time and is visible only in sale mode launched with the
        // reminder flag.
        val reminder = ReminderData()
        reminder.isVisible = isSaleMode && isReminderMode
        reminder.setChecked(oldReminder.isVisible)
        reminder.text = Strings.translate("Remind Me Later")

        // copy always resets showLoader to false and takes the current variants and selection. The
        // callback then edits the var flags of this copy before it is published; loadSkuDetails,
        // for example, turns the loader back on.
        val newState = oldState.copy(
            showLoader = false,
            variants = oldVariants,
            selectedVariant = selectedVariant,
            buyButton = buyButton,
            restoreButton = restoreButton,
            sale = sale,
            showAgain = reminder
        )

        callback?.invoke(newState)
        _state.value = newState
    }

    /**
     * The callback is cleared before cancel, so onRequestSkuDetailsFinish does not run for a task
     * abandoned here. The field is cleared even when the task had already finished.
     */
    private fun cancelSkuDetailsLoad() {
        val task = this.skuDetailsTask
        if (task != null) {
            task.onFinishCallback = null
            if (task.isRunning) {
                log("Subscriptions","cancelSkuDetailsLoad: canceled")
                task.cancel()
            }
            skuDetailsTask = null
        }
    }

    /**
     * True when either the cached details (or the mock list) or the service's product list has
     * entries.
     */
    private val hasAnySkus: Boolean
        get() = skuDetailsOf.isNotEmpty() || serviceSkus.isNotEmpty()

    /**
     * Mirrors the two conditions that make onButtonClick skip the purchase branches.
     */
    val isPurchaseAllowed: Boolean
        get() = !_state.value.showTemporaryUnlimitedEndsWarningRu && !YoModel.licenseManager.isTemporaryUnlimitedUnableToPayRu

    private fun onBuyMonth() {
        log("onBuyMonth()")
        startPurchase(YoModel.requireBillingController().model.monthlySku, SkuType.SUBS)
    }

    private fun onBuyYear() {
        log("onBuyYear()")
        startPurchase(YoModel.requireBillingController().model.yearlySku, SkuType.SUBS)
    }

    /**
     * Lifetime is handled in this order. An active subscription opens an explanatory dialog. A
     * build without lifetime purchases, unless on RuStore, emits BuyLifetimeBlockedEvent.
     * Otherwise an in-app purchase starts.
     */
    private fun onBuyLifetime() {
        log("onBuyLifetime()")
        val billingModel = YoModel.requireBillingController().model
        val currentPurchase = billingModel.purchase
        if (currentPurchase != null && currentPurchase.isSubscription) {
            // show UI stating that lifetime purchase is blocked while the user has active subscription
            showLifetimeWhileSubscribed(currentPurchase)
            return
        }

        // error() throws IllegalStateException when the service is null.
        val service = YoModel.billingController.service
            ?: error("Required value was null.")

        if (!BuildFeatures.isLifetimePurchaseEnabled() && service.id != ServiceId.rustoreId()) {
            _events.dispatch(SubscriptionEvent.BuyLifetimeBlockedEvent)
            return
        }

        startPurchase(billingModel.lifetimeSku, SkuType.INAPP)
    }

    /**
     * Ignores null and the already attached id. Otherwise it attaches the chosen service and loads
     * its details unforced, so a pending task prevents the new load.
     */
    private fun onDialogServiceChange(service: String?) {
        if (service == null) return
        val controller = YoModel.requireBillingController()
        if (controller.service.id == service) return
        controller.attach(service)
        loadSkuDetails(true, false)
    }

    /**
     * Order matters. A visible ends-warning is dismissed first without buying, then the
     * unable-to-pay state diverts to the temporary-unlimited event, and only then does the
     * selected variant decide. checkNotNull throws IllegalStateException if nothing is selected.
     */
    fun onButtonClick() {
        log("Subscriptions", "onButtonClick: $selectedVariant")
        if (state.value.showTemporaryUnlimitedEndsWarningRu) {
            updateViewState {
                showTemporaryUnlimitedEndsWarningRu = false
            }
            return
        }
        if (YoModel.licenseManager.isTemporaryUnlimitedUnableToPayRu) {
            emitTemporaryUnlimited()
            return
        }
        when(checkNotNull(selectedVariant).type)
        {
            VariantType.MONTH -> onBuyMonth()
            VariantType.YEAR -> onBuyYear()
            VariantType.LIFETIME -> onBuyLifetime()
            VariantType.TEMPORARY_UNLIMITED -> emitTemporaryUnlimited()
            VariantType.UNLOCK_FOR_COUPON -> emitUnlockForCoupon()
            VariantType.BACK_TO_FREE -> emitBackToFree()
        }
    }

    fun onCloseClick() {
        log("Subscriptions", "onCloseClick")
        _events.dispatch(SubscriptionEvent.CloseEvent)
    }

    /**
     * The details task started here is not stored in skuDetailsTask and gets no finish callback.
     * It neither rebuilds variants through onRequestSkuDetailsFinish nor can be cancelled by
     * cancelSkuDetailsLoad.
     */
    fun onRestorePurchases() {
        log("Subscriptions", "onRestorePurchases")
        val controller = YoModel.requireBillingController()
        controller.requestPurchases(true)
        controller.requestSkuDetailsTask(true) { task ->
            task.start()
        }
    }

    /**
     * Rebuilds first, so a license-key coupon already shows as the single unlock variant before
     * UnlockForCouponEvent is sent.
     */
    fun onApplyCouponClick() {
        log("Subscriptions", "onApplyCouponClick")
        loadSubscriptionVariantsFromModel()
        if (BillingModel.isLicenseKeyCoupon(YoModel.billingModel.coupon))
        {
            emitUnlockForCoupon()
        }
    }

    /**
     * The passed object is stored as is. The state keeps only its type, and the buy button reads
     * its isBuyEnabled.
     */
    fun onVariantSelected(variant: SubscriptionVariant) {
        log("Subscriptions", "onVariantSelected: $variant")
        selectedVariant = variant
        updateViewState()
    }

    fun retry() {
        log("Subscriptions", "retry")
        loadSkuDetails(true, true)
    }

    /**
     * Writes the state directly rather than through updateViewState, so only the reminder changes:
     * visibility is kept and checked follows the argument.
     */
    fun setRemindMe(remind: Boolean) {
        val oldState = state.value
        val oldReminder = oldState.showAgain
        val reminder = ReminderData()
        reminder.isVisible = oldReminder.isVisible
        reminder.setChecked(remind)
        reminder.text = Strings.translate("Remind Me Later")
        val newState = oldState.copy(showAgain = reminder)
        _state.value = newState
    }

    /**
     * Unsubscribes, cancels a pending load and disposes both observables; nothing should publish
     * state or events after this.
     */
    override fun onDispose() {
        log("Subscriptions", "onDispose")
        unsubscribeFromBilling()
        cancelSkuDetailsLoad()
        _state.dispose()
        _events.dispose()
    }

    /**
     * The Stop subscription button appears only if the service finds a subscription for the
     * purchased SKU, and it opens that subscription's page.
     */
    private fun showLifetimeWhileSubscribed(purchase: Purchase) {
        val controller = YoModel.requireBillingController()
        val alertData = AlertData().apply {
            title = Strings.translate("YoWindow Weather")
            message = Strings.translate("You have an active subscription. Please cancel the subscription before buying the Lifetime license.")
            setPositiveButton(Strings.translate("OK"))
            if (controller.service.findSubscription(purchase.sku) != null) {
                setNegativeButton(Strings.translate("Stop subscription"))
                onNegativeClick = {
                    openSubscriptionPage(controller, purchase)
                }
            }
        }

        _events.dispatch(SubscriptionEvent.BuyLifetimeWhileSubscribedDialog(alertData))
    }

    /**
     * Created on first use, normally by startObserving.
     */
    val dialogViewModel by lazy { BillingServiceDialogViewModel() }

    /**
     * Pairs with stopObserving, which removes the same ::onDialogServiceChange reference and
     * cancels any pending load.
     */
    fun startObserving() {
        loadSkuDetails(true, false)
        dialogViewModel.selectedId.addListener(::onDialogServiceChange)
    }

    fun stopObserving() {
        cancelSkuDetailsLoad()
        dialogViewModel.selectedId.unsubscribe(::onDialogServiceChange)
    }

    /**
     * Must run first. It stores the arguments that the launch-flag getters read, then subscribes,
     * sets the ends-warning from the license manager and requests purchases.
     */
    fun onViewCreated(bundle: LaunchParams) {
        arguments = bundle
        log("Subscriptions", "onViewCreated: mockSku=$hasMockSku, sale=$isSaleMode")
        subscribeToBilling()
        updateViewState { showTemporaryUnlimitedEndsWarningRu = YoModel.licenseManager.toOfferRustoreBillingInPlay }
        YoModel.requireBillingController().requestPurchases(true)
        if (isSaleMode) {
            EventTracker.logEvent("sale_screen_opened", null)
        }
    }

    /**
     * Stores the reminder choice in AppOptions under "sale": one value when the visible reminder
     * is checked, another otherwise.
     */
    fun onViewDestroyed() {
        log("Subscriptions", "onViewDestroyed")
        unsubscribeFromBilling()
        val state = state.value
        val reminder = state.showAgain
        if (reminder.isVisible && reminder.isChecked()) {
            AppOptions.putInt("sale", 2)
        }
        else {
            AppOptions.putLong("sale", -1L)
        }
    }

    private fun openSubscriptionPage(controller: BillingController, purchase: Purchase) {
        controller.openSubscriptionPage(purchase)
    }

    /**
     * One-shot signals for the view covering purchases, dialogs, errors and navigation.
     */
    sealed class SubscriptionEvent {
        object BackToFreeEvent : SubscriptionEvent()

        data class BuyLifetimeWhileSubscribedDialog(val dialog: AlertData) : SubscriptionEvent()

        object CloseEvent : SubscriptionEvent()

        object SubscriptionChangedEvent : SubscriptionEvent()

        data class PurchaseFlow(val sku: String, val skyType: String) : SubscriptionEvent()

        /**
         * message falls back to the translated Error text; showEmbedded is true when no SKU
         * details were available.
         */
        data class ShowProductListError(
            val message: String?,
            val retry: String?,
            val internalMessageTitle: String?,
            val internalMessage: String?,
            val error: RsError,
            val showEmbedded: Boolean
        ) : SubscriptionEvent()

        object UnlockForCouponEvent : SubscriptionEvent()

        object TemporaryUnlimitedEvent : SubscriptionEvent()

        object BuyLifetimeBlockedEvent : SubscriptionEvent()
    }

    /**
     * The flag fields are var so that updateViewState callbacks can change the fresh copy before
     * it is published; list and button fields stay val.
     */
    data class ViewState(
        val pagerItems: List<PagerItem>,
        var showTemporaryUnlimitedEndsWarningRu: Boolean,
        var showLoader: Boolean,
        var showErrorSection: Boolean,
        var showVariantsSection: Boolean,
        val variants: List<SubscriptionVariant>,
        val selectedVariant: VariantType?,
        val buyButton: ServiceInfo?,
        val restoreButton: ServiceInfo?,
        val sale: String? = null,
        val coupon: Coupon? = Coupon(),
        val showAgain: ReminderData = ReminderData().apply {
            setChecked(true)
            isVisible = false
        }
    ) {
        companion object {
            /**
             * The initial state hides the loader, error and variant sections and has no variants,
             * selection or buttons.
             */
            fun initial(): ViewState {
                val pagerItems = listOf(
                    PagerItem(0, Strings.translate("Remove ads"), Strings.translate("Get rid of these pesky ads")),
                    PagerItem(1, Strings.translate("All landscapes available"), Strings.translate("No limits!")),
                    PagerItem(2, Strings.translate("No limits!"), Strings.translate("Forecast in notification area"))
                )
                return ViewState(
                    pagerItems, false, false, false, false, emptyList(), null, null, null,
                    coupon = Coupon()
                )
            }
        }

        // Defaults are evaluated each time a Coupon is built, so visibility reflects the store and
        // the license manager at that moment.
        data class Coupon(
            val applyButton: String? = Strings.translate("Apply"),
            val hint: String? = Strings.translate("Coupon"),
            val visible: Boolean = BuildFeatures.store == Store.HUAWEI ||
                YoModel.licenseManager.isPlayBillingBlockedEstimation()
        )
    }
}
