/*
 * Renders the current-weather source list as plain LinearLayout rows built in code. One holder
 * type serves every item type, and each bind rebuilds the row's children. Owners fill the public
 * items list directly and register callbacks. Clicks report the holder's current
 * bindingAdapterPosition, or the item itself for the favourite box, so the owner maps positions
 * back to items. removeItem keeps the list and RecyclerView notifications in step; if the owner
 * changes items directly, it must notify the adapter itself.
 */
package app

import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.ErrorItem
import app.forecast.HeaderItem
import app.forecast.Item
import app.forecast.ItemType
import app.forecast.ListItem
import app.forecast.StationItem
import locale.Strings

/**
 * The rows of the current-weather source: headers, providers and stations to pick, a station's favourite
 * toggle, its map and remove buttons, the add-station row, the loading and error rows.
 */
class ProviderItemAdapter : RecyclerView.Adapter<ProviderItemAdapter.Holder>() {
    /**
     * Wraps only the row container; rows get their content in onBindViewHolder, not here.
     */
    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    val items = ArrayList<ListItem>()
    /**
     * Public, unlike the other callbacks; it fires for taps on provider or station names.
     */
    var onItemClick: ((Int) -> Unit)? = null
    private var onStationClick: ((Int) -> Unit)? = null
    private var onItemAction: ((ListItem) -> Unit)? = null
    private var onAddStationClick: (() -> Unit)? = null
    private var onPositionRemoved: ((Int) -> Unit)? = null
    private var onLocationChanged: ((HeaderItem) -> Unit)? = null

    fun setOnStationClick(callback: (Int) -> Unit) { onStationClick = callback }
    fun setOnItemAction(callback: (ListItem) -> Unit) { onItemAction = callback }
    fun setOnAddStationClick(callback: () -> Unit) { onAddStationClick = callback }
    fun setOnPositionRemoved(callback: (Int) -> Unit) { onPositionRemoved = callback }
    fun setOnLocationChanged(callback: (HeaderItem) -> Unit) { onLocationChanged = callback }

    /**
     * Returns -1 for null or an absent item, as ArrayList.indexOf does, and compares by equals.
     */
    fun indexOf(item: ListItem?): Int = items.indexOf(item)

    fun removeItem(item: ListItem) {
        val index = items.indexOf(item)
        // An item that is not in the list is ignored, so a second call with the same item does
        // nothing.
        if (index < 0) return
        items.removeAt(index)
        // Notifying after the removal lets RecyclerView animate the row out and renumber the later
        // positions.
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = LinearLayout(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = holder.row
        val context = row.context
        // Recycled rows still hold the previous item's views, so they are cleared before
        // rebuilding.
        row.removeAllViews()
        val item = items[position]
        when (item.type) {
            ItemType.TYPE_PROVIDER, ItemType.TYPE_STATION -> {
                // Provider and station rows must be Item instances; any other ListItem with these
                // types throws ClassCastException here.
                item as Item
                val name = CheckedTextView(context)
                name.text = if (item is StationItem) item.name + " " + item.formatDistance() else item.name
                name.isChecked = item.isSelected
                // Selected rows show the platform checkbox drawable; 0 clears any check mark left
                // over from a recycled row.
                name.setCheckMarkDrawable(android.R.drawable.checkbox_on_background.takeIf { item.isSelected } ?: 0)
                // The position is read at click time, not bind time, so it stays correct after
                // removals; it can be NO_POSITION (-1) while the row is being removed.
                name.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
                row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                if (item is StationItem) {
                    val favorite = CheckBox(context)
                    favorite.isChecked = item.favorite
                    // Hands over the item, not its position; the box's new checked state is not
                    // passed on.
                    favorite.setOnClickListener { onItemAction?.invoke(item) }
                    row.addView(favorite)
                    row.addView(button(context, Strings.translate("Map")) { onStationClick?.invoke(holder.bindingAdapterPosition) })
                    if (item.isSelected) {
                        // Only the selected station gets a Remove button.
                        row.addView(button(context, Strings.translate("Remove")) { onPositionRemoved?.invoke(holder.bindingAdapterPosition) })
                    }
                }
            }
            ItemType.TYPE_ADD_STATION -> row.addView(button(context, Strings.translate("Add station")) { onAddStationClick?.invoke() })
            ItemType.TYPE_ERROR -> {
                item as ErrorItem
                row.addView(text(context, item.text))
                // Retry passes the list's first item, which must be a HeaderItem; otherwise
                // checkNotNull throws IllegalStateException on the tap.
                row.addView(button(context, item.buttonText) { onLocationChanged?.invoke(checkNotNull(items[0] as? HeaderItem)) })
            }
            ItemType.TYPE_LOADING -> row.addView(text(context, Strings.translate("Loading...")))
            // A header without a title shows an empty line.
            ItemType.TYPE_HEADER -> row.addView(text(context, item.title ?: ""))
        }
    }

    private fun text(context: android.content.Context, text: String): TextView {
        val view = TextView(context)
        view.text = text
        return view
    }

    private fun button(context: android.content.Context, text: String, action: () -> Unit): Button {
        val view = Button(context)
        view.text = text
        view.setOnClickListener { action() }
        return view
    }
}
