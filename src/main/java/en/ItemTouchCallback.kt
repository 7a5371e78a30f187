package en

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder and swipe to remove the rows of a list; the listeners change the list, the adapter is told of the
 * move.
 */
class ItemTouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    private var onItemMove: ((Int, Int) -> Unit)? = null
    private var onItemSwipe: ((Int) -> Unit)? = null

    fun setOnItemMoveListener(listener: (Int, Int) -> Unit) {
        onItemMove = listener
    }

    fun setOnItemSwipeListener(listener: (Int) -> Unit) {
        onItemSwipe = listener
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The listener reorders the data first; then the adapter is told, with the same two
        // positions.
        onItemMove?.invoke(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        recyclerView.adapter?.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Every move is accepted.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Both swipe directions act alike. The adapter isn't told here, so the listener must
        // update it.
        onItemSwipe?.invoke(viewHolder.bindingAdapterPosition)
    }
}
