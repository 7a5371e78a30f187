/*
 * Runs the location search on a TV inside a leanback search fragment. Each typed or submitted
 * query goes to the view model, and each change of its items rebuilds the result rows, one header
 * row per item, with the item's index as the header id. A click maps that id back into the current
 * items and selects it. The activity then turns the view model's action into a station bundle,
 * returns it as the result and finishes.
 */
package yo.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import app.search.LocationSearchPresenter
import bundles.StationBundleMapper
import yo.location.ui.mp.search.LocationSearchViewModel

/**
 * The location search on a TV: the search's results as leanback rows; a click picks the place, as on a phone.
 */
class TvLocationSearchActivity : FragmentActivity() {
    class SearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider {
        val viewModel = LocationSearchViewModel()
        private val rows = ArrayObjectAdapter(LocationSearchPresenter())

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setSearchResultProvider(this)
            // The rows carry only headers, and each header id is the item's position in items,
            // which the click handler uses as an index.
            viewModel.items.addListener { items ->
                rows.setItems(items.mapIndexed { i, item -> Row(HeaderItem(i.toLong(), item.title)) }, null)
            }
            setOnItemViewClickedListener(OnItemViewClickedListener { _, item, _, _ ->
                viewModel.selectLocation(viewModel.items.value[(item as HeaderItem).id.toInt()])
            })
        }

        override fun getResultsAdapter(): ObjectAdapter = rows

        override fun onQueryTextChange(newQuery: String): Boolean {
            viewModel.onQueryChange(newQuery)
            return true
        }

        /**
         * Submitting is handled as one more query change, so it reruns the search rather than
         * choosing a result.
         */
        override fun onQueryTextSubmit(query: String): Boolean = onQueryTextChange(query)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = SearchFragment()
        fragment.viewModel.onAction.add { action ->
            val params = checkNotNull(action.params).toMap()
            // Both the action's params and the mapped bundle must be non-null; checkNotNull throws
            // otherwise.
            setResult(Activity.RESULT_OK, Intent().putExtras(checkNotNull(StationBundleMapper.toBundle(params))))
            finish()
        }
        // The action listener is registered on the view model before the fragment is added to the
        // content view.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
