package yo.lib.mp.model.landscape

import rk.LandscapeItem

/**
 * The landscapes that a window has at hand.
 */
class LandscapeStore {
    private val items = ArrayList<LandscapeItem>()

    fun insert(item: LandscapeItem, load: Boolean) {
        items.add(item)
        if (load) item.start()
    }
}
