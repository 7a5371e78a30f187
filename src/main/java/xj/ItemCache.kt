package xj

import tj.LandscapeViewItem

/**
 * The cards' thumbnails are placeholders of their category, so there is nothing to keep for a removed card.
 */
object ItemCache {
    /**
     * Does nothing for any item.
     */
    @JvmStatic
    fun evict(item: LandscapeViewItem) {}
}
