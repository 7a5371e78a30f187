package ri

import androidx.recyclerview.widget.DiffUtil
import tj.CategoryViewItem

/**
 * The same card is the same landscape; its content is the same while its selection is.
 */
class CategoryItemsDiff(private val old: CategoryViewItem, private val new: CategoryViewItem) : DiffUtil.Callback() {
    /**
     * old and new are whole categories, and the diff runs over their items.
     */
    override fun getOldListSize(): Int = old.items.size

    override fun getNewListSize(): Int = new.items.size

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        old.items[oldPosition].landscapeId == new.items[newPosition].landscapeId

    /**
     * Only the selection is compared, so other changes alone do not rebind a card.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        old.items[oldPosition].selected == new.items[newPosition].selected
}
