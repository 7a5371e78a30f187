/*
 * Binds one landscape card on each bind call. The background marks selection, and the title can be
 * hidden. The thumbnail is loaded through ItemActions, and taps go back to it with the category
 * index.
 */
package vi

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cj.Ids
import rj.ItemHolder
import tj.CategoryViewItem
import tj.LandscapeViewItem
import yo.app.R

/**
 * A landscape card: its thumbnail and title, the selected one on the selected background.
 */
class LandscapeItemViewHolder(view: View, private val actions: ItemActions) : ItemHolder(view) {
    /**
     * Stays null until setSelectedBackground is called, so until then selected cards show no
     * background.
     */
    private var selectedBackground: Drawable? = null

    fun setSelectedBackground(drawable: Drawable) {
        selectedBackground = drawable
    }

    override fun bind(index: Int, category: CategoryViewItem, item: LandscapeViewItem) {
        // Unselected items set a null background explicitly, so a view that earlier showed a
        // selected item loses its mark.
        itemView.background = if (item.selected) selectedBackground else null
        val title = itemView.findViewById<TextView>(R.id.title)
        title.text = item.title
        title.visibility = if (item.showTitle) View.VISIBLE else View.GONE
        actions.loadThumbnail(index, item, itemView.findViewById<ImageView>(Ids.thumbnail))
        itemView.setOnClickListener { actions.onItemClick(index, item) }
        itemView.setOnLongClickListener { actions.onItemLongClick(index, item) }
    }
}
