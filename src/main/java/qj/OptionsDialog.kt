/*
 * Shows the options' titles as a plain list dialog; tapping a row passes its position, from zero,
 * to the callback.
 */
package qj

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import sr.AlertOption

object OptionsDialog {
    @JvmStatic
    fun create(activity: Activity, options: Array<AlertOption>, callback: (Int) -> Unit): Dialog =
        AlertDialog.Builder(activity).setItems(options.map { it.title }.toTypedArray()) { _, which -> callback(which) }.create()
}
