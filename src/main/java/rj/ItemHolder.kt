/*
 * A row base whose bind gets the row's index, its category and the item.
 */
package rj

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tj.CategoryViewItem
import tj.LandscapeViewItem

abstract class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(index: Int, category: CategoryViewItem, item: LandscapeViewItem)
}
