package yo.lib.mp.model.ui

import runtime.AppContext

/**
 * The app's images, by name: their drawable ids.
 */
object AndroidImages {
    fun get(name: String): Int {
        val context = AppContext.instance.context
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
