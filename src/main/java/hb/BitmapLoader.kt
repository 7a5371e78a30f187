package hb

import android.content.Context
import android.os.Build
import android.view.WindowManager

object BitmapLoader {
    /**
     * This is always false below Android 11; the && skips currentWindowMetrics there.
     */
    fun hasDisplayCutout(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets.displayCutout != null

    /**
     * The screen may draw under the system bars (Android 11 and later).
     */
    @JvmStatic
    fun supportsEdgeToEdge(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
