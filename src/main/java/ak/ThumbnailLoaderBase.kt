/*
 * Holds the event that says which list position's landscape thumbnail is ready.
 */
package ak

import tj.LandscapeViewItem

abstract class ThumbnailLoaderBase {
    class ThumbnailReadyEvent(@JvmField val position: Int, @JvmField val item: LandscapeViewItem)
}
