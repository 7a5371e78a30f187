/*
 * Launches the system notification settings from the given activity.
 */
package oi

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system's notification settings of this app.
 */
class NotificationSettingsOpener(private val activity: Activity) {
    fun open() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // EXTRA_APP_PACKAGE selects whose settings open, here the activity's own package.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        activity.startActivity(intent)
    }
}
