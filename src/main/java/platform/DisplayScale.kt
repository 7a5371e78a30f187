package platform

import android.content.Context

/**
 * The display's scale: its density, pixels to a density-independent pixel.
 */
object DisplayScale {
    /**
     * Density is dpi over 160: a 320 dpi screen gives 2.0, so 1 dp is 2 px.
     */
    fun getScale(context: Context): Float = context.resources.displayMetrics.density
}
