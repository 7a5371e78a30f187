/*
 * Binds a category's label into the view's title child; createView separately builds a bare
 * TextView sized to the card.
 */
package rj

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tj.CategoryViewItem
import yo.app.R

/**
 * The organizer's header row, and the header card of a category (createView).
 */
class HeaderViewHolder(view: View, private val cardSize: Int) : CategoryHolder(view) {
    /**
     * This holder reports view type 4.
     */
    override fun getViewType(): Int = 4

    override fun bind(categoryIndex: Int, category: CategoryViewItem) {
        itemView.findViewById<TextView>(R.id.title).text = category.label
    }

    companion object {
        fun createView(cardSize: Int, parent: ViewGroup): View {
            val view = TextView(parent.context)
            // Width and height are both the card size, so the card is square.
            view.layoutParams = ViewGroup.LayoutParams(cardSize, cardSize)
            return view
        }
    }
}
