/*
 * Builds an explicit intent for SubscriptionSettingsActivity; callers start it themselves.
 */
package ch

import android.app.Activity
import android.content.Intent
import yo.host.ui.options.SubscriptionSettingsActivity

object SubscriptionSettingsLauncher {
    fun createIntent(activity: Activity): Intent = Intent(activity, SubscriptionSettingsActivity::class.java)
}
