package util

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import runtime.AppContext

object Checks {
    /**
     * The app may post notifications.
     */
    fun hasAccess(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isGoogleServicesMissing(): Boolean = try {
        AppContext.instance.context.packageManager.getPackageInfo("com.google.android.gms", 0)
        false
    } catch (e: Exception) {
        true
    }
}
