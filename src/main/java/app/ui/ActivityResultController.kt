package app.ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.core.event.Signal

/**
 * Starts an activity for its result under one request code, and hands that result to its listeners.
 */
class ActivityResultController(private val requestCode: Int) {
    /**
     * isSuccess means RESULT_OK only; a cancel or a custom code gives false.
     */
    class ActivityResult(val resultCode: Int, val intent: Intent?) {
        val isSuccess: Boolean
            get() = resultCode == Activity.RESULT_OK
    }

    val onResult = Signal<Any?>()

    /**
     * startActivityForResult is deprecated; the result comes back through onActivityResult.
     */
    @Suppress("DEPRECATION")
    fun launch(fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * True where the result is this controller's.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, extras: Any?): Boolean {
        // Results under other request codes are left for other handlers.
        if (requestCode != this.requestCode) return false
        onResult.dispatch(ActivityResult(resultCode, data))
        return true
    }
}
