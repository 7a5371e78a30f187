/*
 * Tracks the most recently started activity through lifecycle callbacks and forgets it when that
 * same activity stops.
 */
package platform

import android.app.Activity
import app.logging.ActivityLifecycleListener

/**
 * Knows the activity that is on screen, if any.
 */
object ActivityProvider : ActivityLifecycleListener {
    private var current: Activity? = null

    fun get(): Activity? = current

    override fun onActivityStarted(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        // The identity check means an older activity stopping after a newer one has started leaves
        // the newer one in place.
        if (current === activity) current = null
    }
}
