/*
 * Builds an alert dialog whose list rows come from the adapter, and passes the tapped row's index
 * to the callback.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.ListAdapter

object ListDialogs {
    @JvmStatic
    fun create(activity: Activity, adapter: ListAdapter, callback: (Int) -> Unit): Dialog =
        AlertDialog.Builder(activity).setAdapter(adapter) { _, which -> callback(which) }.create()
}
