/*
 * Builds the subclass's dialog only when the host is ready. Otherwise it returns the default
 * dialog from DialogFragment and dismisses itself in onStart. A host that isn't a BaseActivity
 * counts as ready, and a fragment with no activity counts as not ready.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import runtime.AppLogger

abstract class BaseDialogFragment : DialogFragment() {
    private val tag = javaClass.simpleName
    /**
     * Read fresh on each access, so onStart sees the readiness at that moment rather than at
     * creation.
     */
    private val isHostReady: Boolean
        private get() {
            val activity = activity ?: return false
            var myIsReady = true
            if (activity is BaseActivity) {
                myIsReady = (activity as BaseActivity).isTaskReady()
            }
            return myIsReady
        }

    protected abstract fun createDialog(savedInstanceState: Bundle?): Dialog
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val myIsReady = isHostReady
        AppLogger.logWithTag(tag, "onCreateDialog: ready=$myIsReady")
        return if (!myIsReady) {
            super.onCreateDialog(savedInstanceState)
        } else createDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (!isHostReady) {
            dismiss()
        }
    }
}
