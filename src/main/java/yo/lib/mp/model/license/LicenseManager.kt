package yo.lib.mp.model.license

import features.BuildFeatures
import features.Store
import rs.core.event.ChangeEvent
import rs.core.event.ObservableValue
import yo.lib.mp.model.billing.BillingModel

/**
 * Decides whether the user has the unlimited version: a paid build, a subscription, a licence key or a
 * temporary unlock.
 */
class LicenseManager {
    var billingModel: BillingModel? = null
    private var unlimited = false
    var discountPercent = 0
    var yearDiscountId: String? = null
    var toCheckRustorePurchasesInPlay = false

    /**
     * The currency of the user's Play account, once the store tells it.
     */
    val playCurrency = ObservableValue<String?>(null)
    val onUserOriginChange = ChangeEvent()

    val isFree: Boolean
        get() = !unlimited

    fun isUnlimited(): Boolean = unlimited

    /**
     * This build offers no trial.
     */
    val isTrial = false

    val isSaleMode: Boolean
        get() = discountPercent > 0

    val isSubscriptionPowered: Boolean
        get() = billingModel?.isUnlimitedSubscribed == true

    fun updateUnlimited() {
        val model = billingModel
        val value = !BuildFeatures.isFree() ||
            model != null && (model.isUnlimitedSubscribed || model.isTemporaryUnlocked || model.licenseKeyCoupon != null)
        unlimited = value
    }

    /**
     * Play can't take payments in roubles.
     */
    fun isPlayBillingBlockedEstimation(): Boolean = playCurrency.value == "RUB"

    /**
     * A Play build whose user can't pay through Play is offered RuStore's payments instead.
     */
    val toOfferRustoreBillingInPlay: Boolean
        get() = BuildFeatures.store == Store.PLAY_STORE && isPlayBillingBlockedEstimation() && BuildFeatures.isRustoreBillingAvailable()

    val isTemporaryUnlimitedRu: Boolean
        get() = BuildFeatures.store == Store.PLAY_STORE && isPlayBillingBlockedEstimation()

    /**
     * Play can't take the user's payment and RuStore, which could, is not on the device.
     */
    val isTemporaryUnlimitedUnableToPayRu: Boolean
        get() = isTemporaryUnlimitedRu && !BuildFeatures.isRustoreBillingAvailable()
}
