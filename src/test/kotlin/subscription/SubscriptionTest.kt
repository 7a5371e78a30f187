/*
 * Exercises the subscription flow against the app's billing service. It covers the variant screen
 * opened from the main menu and its prices, which stored or added purchases count, coupons, the
 * rules for an already owned plan, and plan changes in the subscription settings. Helpers open the
 * subscription screen after the main one, find a variant row by its duration text, and press the
 * screen's main button. They idle the main looper after each step so posted UI work has run.
 * Purchases added to the service are read back through the billing model and the licence manager.
 */
package subscription

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.ui.ListItem
import billing.Purchase
import billingimpl.BillingServiceImpl
import ch.SubscriptionSettingsLauncher
import features.BuildFeatures
import features.Store
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import yo.activity.subscription.SubscriptionActivity
import yo.app.AppTest
import yo.app.R
import yo.host.ui.options.SubscriptionSettingsActivity
import yo.lib.mp.model.YoModel

class SubscriptionTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Casts the attached billing service to its implementation so that tests can add purchases to
     * it directly.
     */
    private val store get() = YoModel.billingController.service as BillingServiceImpl

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openSubscriptionScreen(): SubscriptionActivity {
        launchMain()
        // The intent is built with a bare Robolectric activity as its context, after the main
        // screen has been launched.
        return launch(SubscriptionActivity::class.java, SubscriptionNavigator.createIntent(Robolectric.buildActivity(android.app.Activity::class.java).get(), 0))
            .get().also { idle() }
    }

    /**
     * Looks up a variant row by its duration text; first throws if no row has that title.
     */
    private fun SubscriptionActivity.variant(title: String): View =
        findViewById<View>(R.id.variants).let { it as android.view.ViewGroup }.let { group ->
            (0 until group.childCount).map { group.getChildAt(it) }.first { it.findViewById<TextView>(R.id.duration).text == title }
        }

    private fun SubscriptionActivity.next() {
        findViewById<Button>(R.id.button).performClick()
        idle()
    }

    @Test
    fun mainMenuOpensTheVariantsAndNextEndsUnpaid() {
        val main = launchMain().get()
        idle()
        chooseFromMenu(main, "buy_unlimited")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, intent.component!!.className)

        val screen = launch(SubscriptionActivity::class.java, intent).get()
        idle()
        // Prices are read row by row, so the check does not depend on the order of the rows.
        assertEquals("$5.99", screen.variant("1 Year").findViewById<TextView>(R.id.price).text.toString())
        assertEquals("$0.99", screen.variant("1 Month").findViewById<TextView>(R.id.price).text.toString())
        assertEquals("$14.99", screen.variant("Lifetime").findViewById<TextView>(R.id.price).text.toString())

        screen.variant("1 Month").performClick()
        screen.next()
        // With no store account, choosing a plan ends in this toast, with no purchase and no
        // unlimited licence.
        assertEquals("Sign in to the store", ShadowToast.getTextOfLatestToast())
        assertFalse(YoModel.licenseManager.isUnlimited())
        assertNull(YoModel.billingModel.purchase)
    }

    @Test
    fun onlyKnownProductsCountAsPurchases() {
        launchMain()
        // An unknown product id is ignored: no purchase is set and the licence stays limited.
        store.addPurchase(Purchase("gift_card", "t1"))
        assertNull(YoModel.billingModel.purchase)
        assertFalse(YoModel.licenseManager.isUnlimited())

        store.addPurchase(Purchase("unlimited_yearly", "t2"))
        assertEquals("unlimited_yearly", YoModel.billingModel.purchase?.sku)
        assertTrue(YoModel.licenseManager.isUnlimited())
    }

    @Test
    fun aStoredPlayPurchaseWithoutSignatureIsRefused() {
        launchMain()
        val json = Json.parseToJsonElement("""{"subscription": {"purchase": {"sku": "unlimited_yearly", "token": "t"}}}""") as JsonObject
        BuildFeatures.store = Store.PLAY_STORE
        // The finally block puts the store back even if reading throws, so later reads run as
        // RuStore again.
        try {
            YoModel.billingModel.readJson(json)
        } finally {
            BuildFeatures.store = Store.RUSTORE
        }
        assertNull(YoModel.billingModel.purchase)
        // RuStore purchases carry no signature
        YoModel.billingModel.readJson(json)
        assertEquals("unlimited_yearly", YoModel.billingModel.purchase?.sku)
    }

    @Test
    fun aCouponUnlocksNothingUnlessTheLicenceServerAcceptsIt() {
        val screen = openSubscriptionScreen()
        val coupon = screen.findViewById<EditText>(R.id.coupon)
        coupon.setText("not a key")
        screen.findViewById<View>(R.id.apply_coupon).performClick()
        idle()
        // The first row still reads 1 Year, so the rejected text changed nothing.
        assertEquals("1 Year", (screen.findViewById<android.view.ViewGroup>(R.id.variants).getChildAt(0)
            .findViewById<TextView>(R.id.duration)).text.toString())

        // the keyboard's Done applies it too
        coupon.setText("0a1b-2c3d-4e5f-6a7b-8c9d")
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        // Even a key in this shape is refused with a toast and leaves the licence limited.
        assertEquals("Invalid coupon", ShadowToast.getTextOfLatestToast())
        assertFalse(YoModel.licenseManager.isUnlimited())
    }

    @Test
    fun theOwnedPlanCantBeBoughtAndLifetimeWaitsForTheSubscriptionToEnd() {
        launchMain()
        store.addPurchase(Purchase("unlimited_monthly", "t1"))
        val screen = openSubscriptionScreen()
        screen.variant("1 Month").performClick()
        // The owned monthly plan cannot be chosen again, so the button is disabled.
        assertFalse(screen.findViewById<Button>(R.id.button).isEnabled)

        screen.variant("Lifetime").performClick()
        screen.next()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Lifetime is not bought while the subscription runs; a dialog explains this instead.
        assertTrue(shadowOf(dialog).message.startsWith("You have an active subscription"))
        // its second button leads to the store's page of the subscription
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun subscriptionSettingsOffersTheYearlyPlanInsteadOfTheMonthly() {
        launchMain()
        store.addPurchase(Purchase("unlimited_monthly", "t1"))
        val screen = launch(SubscriptionSettingsActivity::class.java,
            SubscriptionSettingsLauncher.createIntent(Robolectric.buildActivity(android.app.Activity::class.java).get())).get()
        idle()
        val plans = screen.findViewById<ListView>(R.id.plan_list)
        // With a monthly purchase, two plans are listed, and the change button stays disabled
        // until another plan is picked.
        assertEquals(2, plans.adapter.count)
        val change = screen.findViewById<Button>(R.id.update_subscription_button)
        assertFalse(change.isEnabled)

        plans.adapter.getView(1, null, plans).performClick()
        assertTrue(change.isEnabled)
        change.performClick()
        // Clicking change does not replace the monthly purchase at once.
        assertEquals("unlimited_monthly", YoModel.billingModel.purchase?.sku)
    }
}
