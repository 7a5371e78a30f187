/*
 * Holds the activity class registered as main; it is null until setMainActivityClass runs.
 */
package routing

import android.app.Activity

object ActivityRouter {
    var mainActivityClass: Class<out Activity>? = null
        private set

    fun setMainActivityClass(activityClass: Class<out Activity>) {
        mainActivityClass = activityClass
    }
}
