/*
 * Builds a dialog that shows only a message, and fires the shared onDismiss event whenever any
 * dialog built here is dismissed.
 */
package qj

import android.app.Activity
import android.app.AlertDialog
import rs.core.event.ChangeEvent

class ProgressDialogBuilder(private val activity: Activity) {
    @JvmField
    val onDismiss = ChangeEvent()

    fun create(text: String): AlertDialog {
        val dialog = AlertDialog.Builder(activity).setMessage(text).create()
        dialog.setOnDismissListener { onDismiss.dispatch() }
        return dialog
    }
}
