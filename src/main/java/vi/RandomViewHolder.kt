package vi

import android.view.View
import android.widget.TextView
import rj.CategoryHolder
import tj.CategoryViewItem
import yo.app.R

/**
 * The random row: a tap picks one of the landscapes at random.
 */
class RandomViewHolder(view: View, private val listener: RandomItemListener) : CategoryHolder(view) {
    override fun getViewType(): Int = 5

    override fun bind(categoryIndex: Int, category: CategoryViewItem) {
        // Throws NoSuchElementException when the category has no items. The row shows and hands
        // over only its first item.
        val item = category.items.first()
        itemView.findViewById<TextView>(R.id.title).text = item.title
        itemView.setOnClickListener { listener.onItemClick(categoryIndex, item) }
    }
}
