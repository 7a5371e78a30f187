/*
 * Binds each ListItem's title and summary into the given row layout, and reuses recycled rows.
 */
package listui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import rs.lib.mp.ui.ListItem
import yo.app.R

/**
 * Shows each item's title and summary in the given row layout.
 */
class ListItemAdapter(context: Context, private val layout: Int, items: List<ListItem>) : ArrayAdapter<ListItem>(context, layout, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflating with attachToRoot false lets the list attach the row itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = getItem(position)!!
        // The layout must hold TextViews with the ids title and summary.
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.summary).text = item.summary
        return view
    }
}
