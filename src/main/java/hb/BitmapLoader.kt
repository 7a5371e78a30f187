package hb

import android.content.Context
import android.os.Build

object BitmapLoader {
    /**
     * The screen may draw under the system bars (Android 11 and later).
     */
    @JvmStatic
    fun supportsEdgeToEdge(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
