package theme

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Gives a screen's root view the day or night background.
 */
object ThemeHelper {
    fun apply(activity: Activity, view: View) {
        val night = NightModeChecker.isNightMode(activity.resources.configuration)
        // Plain black or white rather than theme colours, following the configuration at the time
        // of the call.
        view.setBackgroundColor(if (night) Color.BLACK else Color.WHITE)
    }
}
