/*
 * Static checks and helpers: argument and state checks that throw, a soft null check that only
 * reports, notification and permission queries, and intents into the system settings screens. None
 * of them keeps any state.
 */
package util

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import config.BuildFlags
import tracking.ErrorTracker
import runtime.AppContext

object Checks {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        // Throws IllegalStateException with the message when the value is null.
        kotlin.checkNotNull(value) { message }
    }

    @JvmStatic
    fun checkArgument(value: Boolean, message: String) {
        // Throws IllegalArgumentException when the value is false.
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

    /**
     * Any exception from the lookup counts as missing, not only an unknown package.
     */
    fun isGoogleServicesMissing(): Boolean = try {
        AppContext.instance.context.packageManager.getPackageInfo("com.google.android.gms", 0)
        false
    } catch (e: Exception) {
        true
    }

    fun notificationsEnabled(context: Context): Boolean = hasAccess(context)

    /**
     * The notification channel is there and not turned off by the user.
     */
    fun channelEnabled(context: Context, channelId: String): Boolean {
        // A channel that does not exist counts as enabled, so only a channel the user turned off
        // reads as disabled.
        val channel = NotificationManagerCompat.from(context).getNotificationChannel(channelId) ?: return true
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun getScreenSize(activity: Activity): Point {
        // Width and height in pixels, from the resources' display metrics.
        val metrics = activity.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    fun openAppSettings(activity: Activity) {
        activity.startActivity(appSettingsIntent(activity))
    }

    fun openChannelSettings(activity: Activity, channelId: String) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun check(value: Boolean, message: String) {
        kotlin.check(value) { message }
    }

    fun assertNotNull(value: Any?, message: String) {
        // Unlike checkNotNull, a null value does not throw: it is only reported to ErrorTracker,
        // and execution goes on.
        if (value == null) ErrorTracker.report(IllegalStateException(message))
    }

    /**
     * The URI has the form package:<app package>, which points the details screen at this app.
     */
    @JvmStatic
    fun appSettingsIntent(activity: Activity): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))

    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean = activity.shouldShowRequestPermissionRationale(permission)
}
