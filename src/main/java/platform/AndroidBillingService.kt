package platform

import android.app.Activity
import android.content.Intent
import billing.BillingService
import billing.PlanChangeMode
import rs.core.RsError

/**
 * A store whose payment screen an activity opens for a result.
 */
interface AndroidBillingService : BillingService {
    /**
     * oldToken is the purchase that the new one replaces, if any; onError tells why no purchase was made.
     */
    fun launchBillingFlow(activity: Activity, requestCode: Int, sku: String, oldToken: String?, mode: PlanChangeMode, onError: (RsError) -> Unit)

    /**
     * Takes the result of the screen that launchBillingFlow opened.
     */
    fun handleActivityResult(data: Intent?)
}
