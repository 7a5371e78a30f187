package util

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import config.BuildFlags
import runtime.AppContext

object Checks {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        kotlin.checkNotNull(value) { message }
    }

    @JvmStatic
    fun checkArgument(value: Boolean, message: String) {
        require(value) { message }
    }

    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b

    /**
     * The app runs under a test.
     */
    @JvmStatic
    fun isTesting(): Boolean = BuildFlags.isTest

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
