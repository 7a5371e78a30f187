package subscription

import android.app.Activity
import android.content.Intent
import yo.activity.subscription.SubscriptionActivity

/**
 * Opens the subscription screen; source tells which screen opened it.
 */
object SubscriptionNavigator {
    /**
     * The subscription screen receives the opener as the int extra "source".
     */
    fun createIntent(activity: Activity, source: Int): Intent =
        Intent(activity, SubscriptionActivity::class.java).putExtra("source", source)

    /**
     * A requestCode of -1 asks for no result.
     */
    fun open(activity: Activity, source: Int, requestCode: Int) {
        val intent = createIntent(activity, source)
        // With a result requested, the answer comes back to this activity's onActivityResult under
        // requestCode.
        if (requestCode == -1) activity.startActivity(intent) else activity.startActivityForResult(intent, requestCode)
    }
}
