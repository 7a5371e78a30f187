/*
 * Guides the user through granting storage access for landscapes. start either finishes at once
 * with OK when storage is already initialized outside dev builds, or shows an explanatory dialog
 * whose Next button launches a storage intent through the ActivityResultController. A returned URI
 * initializes landscape storage and finishes with OK, while a failed or URI-less result reopens
 * the dialog; cancelling the dialog finishes with CANCELLED. Results go out through resultEvent.
 * start must run on the main thread before cancel, because mode and dialog are lateinit, and the
 * host fragment is held only weakly.
 */
package app.ui

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import util.Checks
import config.BuildFlags
import permissions.PermissionIntents
import res.R
import rs.core.event.EventListener
import rs.core.event.Signal
import rs.core.log
import locale.Strings
import util.ThreadUtil
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage
import java.lang.ref.WeakReference

class StoragePermissionWizard(host: Fragment, private val resultController: ActivityResultController) {
    /**
     * Receives a StoragePermissionResult each time finish runs; the signal is typed Any?, so
     * listeners must cast.
     */
    val resultEvent = Signal<Any?>()

    private lateinit var mode: SaveRestoreStep
    /**
     * Starts true and is cleared on success; in migration mode it also follows the "Remind Me
     * Later" checkbox.
     */
    private var showAgain = true

    private lateinit var dialog: AlertDialog

    /**
     * Held weakly so the wizard does not keep the fragment alive; once it is gone, showDialog
     * returns early and requestPermission launches nothing.
     */
    private val hostRef = WeakReference(host)

    private val resultListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            // The cast assumes the controller only emits ActivityResult; any other event type
            // throws ClassCastException.
            val result = event as ActivityResultController.ActivityResult
            // A failed result or a missing URI reopens the dialog, so the only ways out are
            // success or cancelling.
            if (!result.isSuccess) {
                showDialog()
                return
            }
            val intent = result.intent
            val uri = intent?.data
            if (uri == null) {
                showDialog()
                return
            }
            // Storage is initialized before finish dispatches OK, so resultEvent listeners already
            // see initialized storage.
            YoStorage.landscapeStorage.initializeWithUri(uri.toString())
            showAgain = false
            finish(StoragePermissionResult.OK)
        }
    }

    enum class StoragePermissionResult(val code: Int) {
        OK(1),
        CANCELLED(2)
    }

    fun start(mode: SaveRestoreStep) {
        ThreadUtil.assertMainThread()
        this.mode = mode
        log("StoragePermissionWizard", "start: mode=" + mode)
        val storage = YoStorage.landscapeStorage
        // Dev builds always show the dialog, even when storage is already initialized.
        if (!BuildFlags.isDevBuild && storage.isInitialized()) {
            log("StoragePermissionWizard", "start: permissions already available")
            showAgain = false
            finish(StoragePermissionResult.OK)
            return
        }
        showDialog()
    }

    /**
     * Needs a dialog from an earlier showDialog; calling it first throws because dialog is still
     * uninitialized.
     */
    fun cancel() {
        log("StoragePermissionWizard", "cancel")
        // The dialog's own cancel listener would call this again.
        dialog.setOnCancelListener(null)
        dialog.cancel()
        finish(StoragePermissionResult.CANCELLED)
    }

    val isShowAgain: Boolean
        get() {
            return showAgain
        }

    /**
     * Each mode yields translated sentences joined by single spaces, with migration adding a
     * warning about lost landscapes first; the when covers every mode, so message is always
     * assigned.
     */
    private fun buildMessage(mode: SaveRestoreStep): StringBuilder {
        val message: StringBuilder
        when (mode) {
            SaveRestoreStep.SAVE_LANDSCAPE -> {
                message = StringBuilder()
                message.append(Strings.translate("YoWindow needs an access to the Storage to save the landscape."))
                message.append(" ")
                message.append(Strings.translate("Please grant a permission to access the Storage at the next step."))
            }

            SaveRestoreStep.MIGRATION -> {
                message = StringBuilder()
                message.append(Strings.translate("The landscapes, that you have made, could be lost."))
                message.append(" ")
                message.append(Strings.translate("YoWindow needs an access to the Storage to preserve the landscapes."))
                message.append(" ")
                message.append(Strings.translate("Please grant a permission to access the Storage at the next step."))
            }

            SaveRestoreStep.RESTORATION -> {
                message = StringBuilder()
                message.append(Strings.translate("YoWindow needs an access to the Storage to restore the landscapes."))
                message.append(" ")
                message.append(Strings.translate("Please grant a permission to access the Storage at the next step."))
            }
        }
        return message
    }

    /**
     * Only dispatches the result; the dialog is not dismissed here.
     */
    private fun finish(result: StoragePermissionResult) {
        log("StoragePermissionWizard", "finish: showAgain=$showAgain, result=$result")
        resultEvent.dispatch(result)
    }

    private fun requestPermission() {
        // The listener hears only this request's result, so repeated attempts leave one listener.
        resultController.onResult.addOnce(resultListener)
        val intent = PermissionIntents.createStorageIntent()
        val host = hostRef.get() ?: return
        resultController.launch(host, intent)
    }

    private fun showDialog() {
        val title = Strings.translate("Storage")
        val host = hostRef.get()
        val activity = host?.activity
        // The assertion reports a missing activity, and the following return stops the dialog from
        // being built without one.
        Checks.assertNotNull(activity, "Activity null")
        if (activity == null) return
        val message = buildMessage(mode)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setTitle(title)
        builder.setIcon(R.drawable.ic_storage)
        val dialogLayout = View.inflate(activity, R.layout.storage_permission_dialog, null)
        builder.setView(dialogLayout)
        val doNotShowAgainCheckBox = dialogLayout.findViewById<CheckBox>(R.id.remind_checkbox)
        // The checkbox is visible only in migration mode, the only step where the user may
        // postpone.
        doNotShowAgainCheckBox.visibility = if (mode == SaveRestoreStep.MIGRATION) View.VISIBLE else View.GONE
        // Checked means remind later: showAgain mirrors the box, so unchecking it sets showAgain
        // to false.
        if (showAgain) {
            doNotShowAgainCheckBox.isChecked = true
            doNotShowAgainCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                showAgain = doNotShowAgainCheckBox.isChecked
            }
            doNotShowAgainCheckBox.text = Strings.translate("Remind Me Later")
        }
        builder.setCancelable(true)
        builder.setPositiveButton(Strings.translate("Next")) { dialog, which ->
            requestPermission()
        }
        builder.setOnCancelListener { dialog ->
            cancel()
        }
        // A new dialog replaces the field on every showing, so cancel always acts on the most
        // recent one.
        dialog = builder.create()
        dialog.show()
    }
}
