package yo.location.ui.mp.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import androidx.fragment.app.Fragment
import app.services.Host
import app.ui.BaseActivity
import bundles.StationBundleMapper
import locationproperties.LocationPropertiesActivity
import sr.ActionEvent

/**
 * The location search (or, with "is_picker_mode", the picker); it finishes with the result that
 * LocationSearchFragment.parseResult reads.
 */
class LocationSearchActivity : BaseActivity(Host.appReadiness, android.R.id.content) {
    private var viewModel: LocationSearchViewModel? = null

    override fun onHostCreated(savedState: Bundle?) {}

    override fun createFragment(savedState: Bundle?): Fragment {
        val fragment = if (intent.getBooleanExtra("is_picker_mode", false)) LocationSearchFragment.newPickerInstance()
        else LocationSearchFragment.newInstance(intent.getBooleanExtra("initial_home_search", false), false)
        val viewModel = fragment.getViewModel()
        this.viewModel = viewModel
        viewModel.onAction.add { onAction(it) }
        return fragment
    }

    private fun onAction(action: ActionEvent) {
        val params = action.params?.toMap()
        when (action.id) {
            LocationSearchViewModel.ACTION_DONE -> {
                setResult(if (params?.get("extra_location_id") == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                    Intent().putExtras(checkNotNull(StationBundleMapper.toBundle(checkNotNull(params)))))
                finish()
            }
            LocationSearchViewModel.ACTION_PROPERTIES -> startActivityForResult(Intent(this, LocationPropertiesActivity::class.java)
                .putExtra("extra_location_id", params?.get("extra_location_id") as String?), REQUEST_PROPERTIES)
            LocationSearchViewModel.ACTION_VOICE -> startActivityForResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), REQUEST_VOICE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val viewModel = viewModel ?: return
        if (requestCode == REQUEST_PROPERTIES && data != null) {
            viewModel.onPropertiesResult(data.getBooleanExtra("nameChanged", false))
        }
        val text = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (requestCode == REQUEST_VOICE && text != null) {
            viewModel.searchText.value = text
            viewModel.onQueryChange(text)
        }
    }

    companion object {
        private const val REQUEST_PROPERTIES = 1
        private const val REQUEST_VOICE = 2
    }
}
