/*
 * Shows the current subscription, lists the monthly and yearly plans and lets the user switch to
 * yearly, restore or cancel. On creation it wires the buttons, subscribes to the billing service's
 * purchases-updated signal, renders once through reflectModel and starts a task that loads SKU
 * details. When that task finishes, and whenever purchases change, reflectModel rebuilds the
 * shared items list and the adapter is notified. PlanAdapter reads items directly, so items must
 * be rebuilt before notifyDataSetChanged is called. Choosing the second row enables the
 * change-plan button, whose billing flow result comes back through onActivityResult under
 * SUBSCRIBE_REQUEST.
 */
package yo.host.ui.options

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.f0_2
import androidx.appcompat.widget.Toolbar

import app.services.Host

import config.BuildFlags

import util.CollectionUtil

import app.ui.BaseActivity

import locale.Strings

import rs.core.p
import rs.core.RsError
import rs.core.event.EventListener
import rs.core.task.Task2
import rs.core.task.TaskEvent

import subscription.PriceFormatter

import features.BuildFeatures
import features.Store

import billing.SkuDetails
import billing.PlanChangeMode

import runtime.AppLogger

import platform.AndroidBillingService

import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingModel
import yo.ui.view.SubscriptionCheckedPropertyView

class SubscriptionSettingsActivity : BaseActivity(Host.appReadiness) {
    private lateinit var subscriptionSection: View
    private var planList: ListView? = null
    private lateinit var subscriptionsAdapter: PlanAdapter
    private lateinit var updateSubscription: Button
    private lateinit var restoreSubscription: Button
    private lateinit var cancelSubscription: TextView
    /**
     * Written by reflectModel, whose selection flags onPlanSelected rewrites and which PlanAdapter
     * reads; when filled, index 0 is the monthly plan and index 1 the yearly plan.
     */
    private val items: MutableList<PlanItem> = ArrayList()

    /**
     * Kept in a field so onHostDestroy removes the very function instance that onHostCreated added
     * to the signal.
     */
    private val purchasesListener: () -> Unit = { onPurchasesUpdated() }

    override fun onHostCreated(savedInstanceState: Bundle?) {
        setContentView(R.layout.subscription_settings_activity)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        myToolbar.setNavigationOnClickListener { v: View ->
            handleBackClick(
                v
            )
        }
        checkNotNull(supportActionBar).setDisplayHomeAsUpEnabled(true)
        title = Strings.get("Subscription")
        updateSubscription = findViewById(R.id.update_subscription_button)
        updateSubscription.text = Strings.get("Change plan")
        updateSubscription.setOnClickListener { v: View ->
            handleUpdateClick(
                v
            )
        }
        val cancelledText = findViewById<TextView>(R.id.subscription_cancelled)
        cancelledText.text = Strings.get("Your subscription was cancelled")
        var restoreSubscriptionText = Strings.get("Update subscription")
        // The "Update subscription" label stays in place unless a "Restore subscription" string
        // exists, since getOrNull returns null otherwise.
        if (Strings.getOrNull("Restore subscription") != null) {
            restoreSubscriptionText = Strings.get("Restore subscription")
        }
        restoreSubscription = findViewById(R.id.restore_subscription_button)
        restoreSubscription.text = restoreSubscriptionText
        restoreSubscription.setOnClickListener { v: View ->
            handleRestoreClick(
                v
            )
        }
        cancelSubscription = findViewById(R.id.cancel_subscription_button)
        cancelSubscription.text = Strings.get("Cancel subscription")
        cancelSubscription.setOnClickListener { v: View ->
            handleCancelClick(
                v
            )
        }
        subscriptionSection = findViewById(R.id.subscription_plan_section)
        val subscriptionPlanTitle = findViewById<TextView>(R.id.subscription_plan_title)
        subscriptionPlanTitle.text = Strings.get("Subscription plan")
        val model = YoModel
        val controller = model.requireBillingController()
        // Registered before the first render so any later purchase change calls reflectModel
        // again.
        controller.service.purchasesUpdatedSignal().add(purchasesListener)
        // Runs before subscriptionsAdapter is assigned; it only fills items, and the adapter
        // created below reads them through getCount once attached.
        reflectModel()
        subscriptionsAdapter = PlanAdapter()
        // the plan list is refilled after SKU details load
        planList = findViewById(R.id.plan_list)
        planList?.setAdapter(subscriptionsAdapter)
        // The callback receives the load task and attaches SkuLoadedListener to its finish signal
        // before calling start().
        controller.requestSkuDetailsTask(true) { task: Any ->
            handleSkuDetails(
                this,
                this,
                task as Task2
            )
        }
        // Because && binds tighter than ||, this holds for APPBAZAR builds, or for PLAY_STORE
        // builds when toCheckRustorePurchasesInPlay is set.
        if (BuildFeatures.store == Store.APPBAZAR || BuildFeatures.store == Store.PLAY_STORE && model.licenseManager.toCheckRustorePurchasesInPlay) {
            if (controller.isStarted) {
                controller.requestPurchases(true)
            }
        }
    }

    override fun onHostDestroy() {
        YoModel.requireBillingController().service.purchasesUpdatedSignal().remove(purchasesListener)
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun handleUpdateClick(view: View) {
        startUpdateSubscription()
    }

    private fun handleRestoreClick(view: View) {
        openRestorePage()
    }

    private fun handleCancelClick(view: View) {
        openCancelPage()
    }

    private fun reflectModel() {
        val controller = YoModel.requireBillingController()
        val service = controller.service
        val model = controller.model
        val subscription = model.purchase
        val cancelledSection = findViewById<View>(R.id.subscription_cancelled_section)
        // The cancelled notice appears only when a purchase exists that no longer auto-renews.
        cancelledSection.visibility = if (subscription != null && !subscription.isAutoRenewing) View.VISIBLE else View.GONE
        val hasSubscription = subscription != null
        val cancelled = subscription == null || !subscription.isAutoRenewing
        val hasMonthly = subscription != null && subscription.sku == model.monthlySku
        val sku = subscription?.sku ?: throw IllegalStateException("Required value was null.")
        AppLogger.log(TAG, "reflectModel: current sub=%s, cancelled=%b", sku, cancelled)

        // Restore is shown whenever the service finds a purchase for the current SKU; cancel
        // additionally needs that purchase to be auto-renewing.
        val subscriptionActivated = service.findPurchase(sku) != null
        cancelSubscription.visibility = if (hasSubscription && !cancelled && subscriptionActivated) View.VISIBLE else View.GONE
        restoreSubscription.visibility = if (subscriptionActivated) View.VISIBLE else View.GONE

        // If the current purchase is not the monthly SKU, for example already yearly, the plan
        // section is hidden and items stays empty, so the list draws no rows.
        val hideSubscriptionPlan = hasSubscription && !hasMonthly
        subscriptionSection.visibility = if (hideSubscriptionPlan) View.GONE else View.VISIBLE
        items.clear()
        if (hideSubscriptionPlan) return

        if (service.usesProducts()) {
            val iterator = (service.products() as Iterable<*>).iterator()
            if (iterator.hasNext()) {
                f0_2.a(iterator.next())
                throw NullPointerException()
            }
            f0_2.a(null)
            return
        }

        val list = service.skuDetailsList()

        // Finds the SkuDetails whose sku equals model.yearlySku; before details load the result is
        // null and every derived price stays null.
        val yearlySkuDetails = CollectionUtil.find(list, YearlyPlanMatcher(model)) as SkuDetails?
        val yearlyPrice = yearlySkuDetails?.price
        val yearlyAmount = yearlySkuDetails?.priceAmount
        val monthlySkuDetails = CollectionUtil.find(list, MonthlyPlanMatcher(model)) as SkuDetails?
        val monthlyPrice = monthlySkuDetails?.price
        val monthlyAmount = monthlySkuDetails?.priceAmount
        // With a monthly price of "$2.99" the title becomes "1 Month ($2.99)"; without details it
        // is "1 Month " with a trailing space.
        val monthlyPriceLabel = if (monthlyPrice == null)
            ""
        else
            String.format("(%s)", monthlyPrice)
        val monthlyTitle = Strings.get("1 Month") + " " + monthlyPriceLabel
        val monthlySummary = Strings.get("Current plan")
        val monthlyPlanItem = PlanItem(monthlyTitle, monthlySummary)
        // The monthly row starts selected because it is the current plan here.
        monthlyPlanItem.isSelected = true
        items.add(monthlyPlanItem)

        // Yearly price and savings text are shown only when both amounts are loaded;
        // PriceFormatter.format takes the monthly amount first and the yearly amount second.
        val yearlyDetails = if (monthlyAmount != null && yearlyAmount != null)
            String.format("(%s)", checkNotNull(yearlyPrice))
        else
            ""
        val yearlyTitle = Strings.get("1 Year") + " " + yearlyDetails
        val yearlyTotalFormatted = if (monthlyAmount != null && yearlyAmount != null) PriceFormatter.format(monthlyAmount, yearlyAmount) else ""
        val yearlyPlanItem = PlanItem(yearlyTitle, yearlyTotalFormatted)
        items.add(yearlyPlanItem)
        if (BuildFlags.isDebug && monthlyAmount == null) {
            Toast.makeText(this, "Sku NOT loaded yet", Toast.LENGTH_SHORT).show()
        }
        // Each rebuild leaves the monthly row selected, so the button is disabled until the yearly
        // row is chosen again.
        updateSubscription.isEnabled = false
    }

    private fun openRestorePage() {
        val controller = YoModel.requireBillingController()
        // Restore and cancel both open the same subscription page for the current purchase and
        // throw if there is none.
        val subscription = YoModel.billingModel.purchase ?: throw IllegalStateException("No subscription, can't restore")
        controller.openSubscriptionPage(subscription)
    }

    private fun openCancelPage() {
        val controller = YoModel.requireBillingController()
        val subscription = controller.model.purchase ?: throw IllegalStateException("No subscription, can't cancel")
        controller.openSubscriptionPage(subscription)
    }

    /**
     * Opens a purchase flow that replaces the current plan with the yearly one.
     */
    private fun startUpdateSubscription() {
        p("onUpdateSubscription")
        val controller = YoModel.requireBillingController()
        val model = controller.model
        val service = controller.service
        if (service.usesProducts()) {
            val iterator = (service.products() as Iterable<*>).iterator()
            if (!iterator.hasNext()) {
                f0_2.a(null)
                throw IllegalStateException("Required value was null.")
            }
            f0_2.a(iterator.next())
            throw NullPointerException()
        }
        val androidService = service as AndroidBillingService
        val sku = model.yearlySku
        val oldSku = model.purchase?.getToken()
        // Targets the yearly SKU and passes the current purchase token as the one to replace, with
        // UPGRADE as the change mode; errors go to ignoreError, which drops them.
        androidService.launchBillingFlow(
            this,
            SUBSCRIBE_REQUEST,
            sku,
            oldSku,
            PlanChangeMode.UPGRADE
        ) { e: RsError -> ignoreError(e) }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for SUBSCRIBE_REQUEST are passed to the billing service; every other
        // request code goes to the superclass.
        if (requestCode == SUBSCRIBE_REQUEST) {
            val service = YoModel.requireBillingController().service
            (service as AndroidBillingService).handleActivityResult(data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Marks exactly the tapped index as selected. Index 1 enables the button, index 0 disables it,
     * and an out-of-range index leaves current at -1, which also disables it.
     */
    private fun onPlanSelected(index: Int) {
        var current: Int = -1
        for (i in items.indices) {
            items[i].isSelected = i == index
            if (i == index) {
                current = i
            }
        }
        updateSubscription.isEnabled = current == 1 // yearly sub
    }

    override fun onResume() {
        super.onResume()
        val controller = YoModel.requireBillingController()
        if (controller.isStarted) {
            // Purchases are refreshed on each resume, with false as the flag, but only once the
            // controller has started.
            controller.requestPurchases(false)
        }
    }

    private inner class PlanAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): Any {
            return items[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Rows are recycled through convertView. The checked listener is cleared before setChecked
         * so that restoring a row's saved state does not call onPlanSelected; the new listener
         * selects position i and redraws all rows so the other row shows as unchecked.
         */
        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                val context = parent.context
                val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.subscription_plan_list_item, parent, false)
            }
            val item = items[i]
            val checkedProperty = view as SubscriptionCheckedPropertyView
            checkedProperty.setTitle(item.title)
            checkedProperty.setSummary(item.summary)
            checkedProperty.setOnCheckedChangeListener(null)
            checkedProperty.setChecked(item.isSelected)
            checkedProperty.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                onPlanSelected(
                    i
                )
                notifyDataSetChanged()
            }
            checkedProperty.setOnClickListener { v: View ->
                (v as SubscriptionCheckedPropertyView).setChecked(
                    true
                )
            }
            return view
        }
    }

    /**
     * One row of the plan list; isSelected is the only mutable state and is driven by
     * onPlanSelected.
     */
    private class PlanItem(val title: String, val summary: String?) {
        var isSelected: Boolean = false
    }

    /**
     * Attached to the SKU load task's finish signal; on finish it rebuilds items and refreshes the
     * list. Both constructor arguments receive the same activity instance.
     */
    private class SkuLoadedListener(val activity: Activity, val subscriptionDetailsActivity: SubscriptionSettingsActivity) :
        EventListener<Any> {
        override fun onEvent(e: Any) {
            onSkuLoaded(e as TaskEvent)
        }

        private fun onSkuLoaded(e: TaskEvent) {
            if (BuildFlags.isDebug) {
                Toast.makeText(activity, "Sku loaded", Toast.LENGTH_SHORT).show()
            }
            refreshPlans(subscriptionDetailsActivity)
            val adapter = getSubscriptionsAdapter(subscriptionDetailsActivity)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Matches when the current item's sku equals model.yearlySku; it throws if no item is set.
     */
    private class YearlyPlanMatcher(val model: BillingModel) : CollectionUtil.Matcher() {
        override fun matches(): Boolean {
            val sku = model.yearlySku
            val ourDetails = this.item ?: throw IllegalStateException("Required value was null.")
            return sku == (ourDetails as SkuDetails).sku
        }
    }


    /**
     * Same as the yearly matcher but compares against model.monthlySku.
     */
    private class MonthlyPlanMatcher(val model: BillingModel) : CollectionUtil.Matcher() {
        override fun matches(): Boolean {
            val sku = model.monthlySku
            val ourDetails = this.item ?: throw IllegalStateException("Required value was null.")
            return sku == (ourDetails as SkuDetails).sku
        }
    }

    /**
     * Called by the purchases-updated signal; it rebuilds items first, then notifies the adapter
     * so the rows match the new list.
     */
    private fun onPurchasesUpdated() {
        p("onPurchasesUpdated")
        reflectModel()
        subscriptionsAdapter.notifyDataSetChanged()
    }

    companion object {
        private val TAG = "SubscriptionSettingsActivity"
        /**
         * Request code that routes the billing flow result back to the service in
         * onActivityResult.
         */
        private val SUBSCRIBE_REQUEST = 1

        private fun refreshPlans(activity: SubscriptionSettingsActivity) {
            activity.reflectModel()
        }

        private fun getSubscriptionsAdapter(activity: SubscriptionSettingsActivity): PlanAdapter {
            return activity.subscriptionsAdapter
        }

        private fun handleSkuDetails(context: Activity, subscriptionActivity: SubscriptionSettingsActivity, task: Task2) {
            task.onFinishSignal.addListener(SubscriptionSettingsActivity.SkuLoadedListener(context, subscriptionActivity))
            task.start()
        }

        private fun ignoreError(e: RsError?) {
        }
    }
}
