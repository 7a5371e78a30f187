/*
 * Shows one category's landscapes as a plain white list of titles. The list is built from the
 * "categoryItem" JSON array that the organizer's "Show all" option produces. Each tap, and the
 * whole loaded list, go to a fragment-scoped LandscapeCategoriesViewModel as OrganizerItem values.
 */
package ti

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import fj.LandscapeCategoriesViewModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import tj.OrganizerItem

/**
 * All the landscapes of one category ("categoryItem": its cards as JSON); a tap picks one.
 */
class LandscapeCategoriesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(this).get(LandscapeCategoriesViewModel::class.java)
        // A missing argument gives an empty list, while JSON that is not an array makes the cast
        // throw.
        val json = Json.parseToJsonElement(requireArguments().getString("categoryItem") ?: "[]") as JsonArray
        val items = json.map {
            val item = it as JsonObject
            // Each entry must have categoryId, landscapeId and title, or the !! throws.
            OrganizerItem(item["categoryId"]!!.jsonPrimitive.content, item["landscapeId"]!!.jsonPrimitive.content, item["title"]!!.jsonPrimitive.content)
        }
        val list = ListView(requireContext())
        list.setBackgroundColor(0xffffffff.toInt())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.title })
        // The row position indexes straight into items, because the adapter holds the titles in
        // the same order.
        list.setOnItemClickListener { _, _, position, _ -> viewModel.itemClick.dispatch(items[position]) }
        // Posted, so the items are dispatched only after onCreateView has returned the view.
        list.post { viewModel.items.dispatch(items) }
        return list
    }
}
