package state

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import features.BuildFeatures
import features.Store
import runtime.AppContext

object AppState {
    @JvmField
    val instance = this
    /**
     * Both names refer to this same object.
     */
    val current = this

    /**
     * The user lets the app use where the device is.
     */
    var isAllowLocationInfo = true

    /**
     * Compares only the type bits of uiMode, so night mode and the other flags don't affect the
     * answer.
     */
    fun isTv(): Boolean = AppContext.instance.context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Host follows the screen turning on and off.
     */
    var screenTracking = true

    /**
     * The app is in use: it is switched off while the user has it paused.
     */
    var isActive = true

    /**
     * -1 when the package manager can't tell.
     */
    fun getVersionCode(): Long {
        val context = AppContext.instance.context
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } catch (e: Exception) {
            -1L
        }
    }

    fun isSyncDisabled(): Boolean = false

    /**
     * This build is the weather app itself, not one of its widget-only or wallpaper-only builds.
     */
    fun isMainApp(): Boolean = true

    fun isTesterMode(): Boolean = BuildFeatures.store == Store.BETA

    fun isReportWeatherAvailable(): Boolean = true

    fun isLargeScreen(): Boolean = isTablet()

    /**
     * A smallest width of 600dp is the usual tablet bound. It does not change when the device
     * rotates.
     */
    fun isTablet(): Boolean = AppContext.instance.context.resources.configuration.smallestScreenWidthDp >= 600

    fun openUri(uri: String) {
        // startActivity throws if no installed app handles the uri.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        AppContext.instance.context.startActivity(intent)
    }
}
