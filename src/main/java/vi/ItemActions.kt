/*
 * What a landscape card's holder calls back: clicks, long clicks, the info tap and thumbnail
 * loading, with the category's index.
 */
package vi

import android.widget.ImageView
import tj.LandscapeViewItem

interface ItemActions {
    fun onItemClick(categoryIndex: Int, item: LandscapeViewItem)

    fun onItemLongClick(categoryIndex: Int, item: LandscapeViewItem): Boolean

    fun onItemInfoClick(item: LandscapeViewItem)

    fun loadThumbnail(categoryIndex: Int, item: LandscapeViewItem, imageView: ImageView)
}
