/*
 * Binds an item row whose view must be a TextView: it shows the item's title and passes taps, with
 * the row's index, to the actions.
 */
package rj

import android.view.View
import android.widget.TextView
import tj.CategoryViewItem
import tj.LandscapeViewItem
import vi.ItemActions

class HeaderItemViewHolder(view: View, private val actions: ItemActions) : ItemHolder(view) {
    override fun bind(index: Int, category: CategoryViewItem, item: LandscapeViewItem) {
        (itemView as TextView).text = item.title
        itemView.setOnClickListener { actions.onItemClick(index, item) }
    }
}
