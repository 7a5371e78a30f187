package ed

import android.app.Activity

object ScreenUtils {
    /**
     * The width and height of the display, in pixels.
     */
    @JvmStatic
    fun getSize(activity: Activity): IntArray {
        val metrics = activity.resources.displayMetrics
        // Index 0 is the width and index 1 the height.
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
