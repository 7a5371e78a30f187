package state

import android.content.Intent
import android.net.Uri
import runtime.AppContext

object AppState {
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

    fun isTablet(): Boolean = AppContext.instance.context.resources.configuration.smallestScreenWidthDp >= 600

    fun openUri(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        AppContext.instance.context.startActivity(intent)
    }
}
