/*
 * Hosts the subscription picker and acts on its view model's events. onHostCreated gets the
 * SubscriptionViewModel, subscribes eventListener, passes the intent's extras as LaunchParams and
 * starts observing; onHostDestroy undoes these. Each event becomes a billing flow, a BillingModel
 * change, a coupon check, a dialog or a finished activity.
 */
package yo.activity.subscription

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.services.Host
import app.ui.BaseActivity
import billing.PlanChangeMode
import bundles.BundleMapper
import launch.LaunchParams
import license.LicenseServer
import locale.Strings
import platform.AndroidBillingService
import rs.core.event.EventListener
import subscription.SubscriptionViewModel
import subscription.SubscriptionViewModel.SubscriptionEvent
import ui.AlertData
import yo.lib.mp.model.YoModel

/**
 * The subscription screen: SubscriptionPickerFragment, and what its view model's events ask for.
 */
class SubscriptionActivity : BaseActivity(Host.appReadiness, android.R.id.content) {
    private lateinit var viewModel: SubscriptionViewModel
    /**
     * Kept in a field so the same listener instance can be removed in onHostDestroy.
     */
    private val eventListener = EventListener<SubscriptionEvent> { onEvent(it) }

    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Subscription")
        viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        // The listener is added before onViewCreated and startObserving, so it is in place when
        // they run.
        viewModel.events.add(eventListener)
        // Missing extras become Bundle.EMPTY, so LaunchParams gets an empty map.
        viewModel.onViewCreated(LaunchParams(BundleMapper.toMap(intent.extras ?: Bundle.EMPTY)))
        viewModel.startObserving()
    }

    override fun createFragment(savedState: Bundle?): Fragment = SubscriptionPickerFragment.newInstance(intent)

    override fun onHostDestroy() {
        // The listener goes first, so events raised while the view model stops no longer reach
        // onEvent.
        viewModel.events.remove(eventListener)
        viewModel.stopObserving()
        viewModel.onViewDestroyed()
    }

    private fun onEvent(event: SubscriptionEvent) {
        val billingModel = YoModel.billingModel
        when (event) {
            is SubscriptionEvent.PurchaseFlow -> {
                // The cast throws ClassCastException unless the controller's service is an
                // AndroidBillingService.
                val service = YoModel.requireBillingController().service as AndroidBillingService
                // Launched in upgrade mode; a billing error appears as a short toast of its
                // userMessage.
                service.launchBillingFlow(this, PURCHASE_REQUEST, event.sku, null, PlanChangeMode.UPGRADE) { error ->
                    Toast.makeText(this, error.userMessage, Toast.LENGTH_SHORT).show()
                }
            }
            SubscriptionEvent.SubscriptionChangedEvent -> {
                setResult(RESULT_SUBSCRIPTION_CHANGED)
                finish()
            }
            SubscriptionEvent.CloseEvent -> finish()
            SubscriptionEvent.TemporaryUnlimitedEvent -> billingModel.isTemporaryUnlocked = true
            SubscriptionEvent.BackToFreeEvent -> billingModel.isTemporaryUnlocked = false
            SubscriptionEvent.UnlockForCouponEvent -> {
                // checkNotNull throws if no coupon is set; the trimmed coupon is both validated
                // and stored.
                val coupon = checkNotNull(billingModel.coupon).trim()
                // The result comes in a callback: a valid coupon becomes the license key coupon,
                // an invalid one gives a toast.
                LicenseServer.validate(coupon) { valid ->
                    if (valid) billingModel.setLicenseKeyCoupon(coupon)
                    else Toast.makeText(this, Strings.translate("Invalid coupon"), Toast.LENGTH_SHORT).show()
                }
            }
            SubscriptionEvent.BuyLifetimeBlockedEvent -> showDialog(AlertData().apply {
                message = Strings.translate("Lifetime license is not available")
                setPositiveButton(Strings.translate("OK"))
            })
            is SubscriptionEvent.BuyLifetimeWhileSubscribedDialog -> showDialog(event.dialog)
            is SubscriptionEvent.ShowProductListError -> AlertDialog.Builder(this)
                .setTitle(event.internalMessageTitle)
                .setMessage(event.message)
                .setPositiveButton(event.retry) { _, _ -> viewModel.retry() }
                .show()
        }
    }

    /**
     * Turns AlertData into an AlertDialog: the positive button only closes it, and a negative
     * button is added only when the data has one.
     */
    private fun showDialog(data: AlertData) {
        val builder = AlertDialog.Builder(this).setTitle(data.title).setMessage(data.message)
            .setPositiveButton(data.positiveButton, null)
        data.negativeButton?.let { text -> builder.setNegativeButton(text) { _, _ -> data.onNegativeClick?.invoke() } }
        builder.show()
    }

    companion object {
        private const val PURCHASE_REQUEST = 1

        /**
         * Settings hands it on to the main screen.
         */
        const val RESULT_SUBSCRIPTION_CHANGED = 13
    }
}
