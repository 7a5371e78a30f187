// Stand-in for the expandable-group adapter library, which is not served: groups of items flattened into a
// RecyclerView's rows, where a collapsed group shows only its own item and a long tap on that item expands or
// collapses it; a tap goes to the adapter's item click listener.
package groups

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A row: the view it makes and fills.
 */
abstract class Item {
    abstract fun createView(parent: ViewGroup): View

    abstract fun bind(view: View)
}

/**
 * An item and its children (items or groups), shown under it while expanded.
 */
open class ItemGroup(val item: Item) {
    private val children = ArrayList<Any>()
    internal var adapter: ExpandableAdapter? = null
        set(value) {
            field = value
            children.filterIsInstance<ItemGroup>().forEach { it.adapter = value }
        }
    var isExpanded = false
        set(value) {
            field = value
            adapter?.refresh()
        }

    fun addItem(child: Any) {
        children.add(child)
        if (child is ItemGroup) child.adapter = adapter
    }

    internal fun find(item: Item): ItemGroup? =
        if (this.item === item) this else children.filterIsInstance<ItemGroup>().firstNotNullOfOrNull { it.find(item) }

    internal fun rows(): List<Item> = listOf(item) + if (!isExpanded) emptyList() else children.flatMap {
        if (it is ItemGroup) it.rows() else listOf(it as Item)
    }
}

open class ExpandableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val groups = ArrayList<ItemGroup>()
    private var rows: List<Item> = emptyList()
    private var onItemClick: ((Item, View) -> Unit)? = null

    fun setOnItemClickListener(listener: (Item, View) -> Unit) {
        onItemClick = listener
    }

    fun setGroups(list: List<ItemGroup>) {
        groups.forEach { it.adapter = null }
        groups.clear()
        groups.addAll(list)
        list.forEach { it.adapter = this }
        refresh()
    }

    internal fun refresh() {
        rows = groups.flatMap { it.rows() }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item = rows[position]

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(rows[viewType].createView(parent)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position]
        item.bind(holder.itemView)
        holder.itemView.setOnClickListener { onItemClick?.invoke(item, it) }
        holder.itemView.setOnLongClickListener {
            val group = groups.firstNotNullOfOrNull { it.find(item) }
            group?.let { it.isExpanded = !it.isExpanded }
            group != null
        }
    }
}
