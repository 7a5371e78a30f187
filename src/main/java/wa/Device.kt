package wa

import android.content.pm.PackageManager
import runtime.AppContext

/**
 * Read only once, from the leanback feature, when the object is first used.
 */
object Device {
    /**
     * The device is a TV.
     */
    @JvmField
    val isTv = AppContext.context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}
