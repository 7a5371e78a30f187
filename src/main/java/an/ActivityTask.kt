package an

import androidx.fragment.app.FragmentActivity

/**
 * A task that runs while its activity is there, and completes on the activity's thread.
 */
abstract class ActivityTask(val activity: FragmentActivity) {
    fun start() {
        // From the UI thread onComplete runs at once; from another thread it is posted.
        activity.runOnUiThread { onComplete() }
    }

    protected abstract fun onComplete()
}
