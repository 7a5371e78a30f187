package rj

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the organizer; type 0 is a row that is not bound.
 */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each subclass returns a fixed type; HeaderViewHolder returns 4.
     */
    abstract fun getViewType(): Int
}
