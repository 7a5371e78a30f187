/*
 * A row base whose bind gets a category and its position.
 */
package rj

import android.view.View
import tj.CategoryViewItem

abstract class CategoryHolder(view: View) : BaseViewHolder(view) {
    abstract fun bind(categoryIndex: Int, category: CategoryViewItem)
}
