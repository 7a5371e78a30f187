package oj

import android.app.AlertDialog
import locale.Strings
import platform.ActivityProvider

/**
 * Tells that the device is offline and lets the user go on anyway.
 */
class OfflineController {
    @JvmField
    var onContinue: (() -> Unit)? = null

    @JvmField
    var onLoadingChange: ((Boolean) -> Unit)? = null

    fun show() {
        // With no activity on screen there is no dialog, and onContinue never runs.
        val activity = ActivityProvider.get() ?: return
        AlertDialog.Builder(activity)
            .setMessage(Strings.translate("No internet connection"))
            .setPositiveButton(Strings.translate("Continue")) { _, _ -> onContinue?.invoke() }
            .show()
    }

    /**
     * After this, a click on Continue does nothing.
     */
    fun dispose() {
        onContinue = null
        onLoadingChange = null
    }
}
