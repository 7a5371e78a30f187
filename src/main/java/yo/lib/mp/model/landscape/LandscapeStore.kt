package yo.lib.mp.model.landscape

import rk.LandscapeItem

/**
 * The landscapes that a window has at hand.
 */
class LandscapeStore {
    val items = ArrayList<LandscapeItem>()

    fun insert(item: LandscapeItem, load: Boolean) {
        items.add(item)
        if (load) item.start()
    }
}
