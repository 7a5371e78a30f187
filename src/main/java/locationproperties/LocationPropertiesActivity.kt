/*
 * Hosts LocationPropertiesFragment as the whole content view. It gives the fragment its location
 * id and turns the view model's result event into the activity's result.
 */
package locationproperties

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.services.Host
import app.ui.BaseActivity

/**
 * The properties of the location "extra_location_id" ("#home" for the home); back gives its LocationResult.
 */
class LocationPropertiesActivity : BaseActivity(Host.appReadiness, android.R.id.content) {
    override fun onHostCreated(savedState: Bundle?) {}

    override fun createFragment(savedState: Bundle?): Fragment {
        val fragment = LocationPropertiesFragment()
        // With no extra, the screen edits the home. The second LocationParams argument is true
        // exactly when the id is "#home".
        val locationId = intent.getStringExtra("extra_location_id") ?: "#home"
        fragment.params = LocationParams(locationId, locationId == "#home")
        // Subscribed before the fragment has a view. The first result sets RESULT_OK with the
        // three extras and finishes the activity.
        fragment.viewModel.resultEvent.add { result ->
            setResult(Activity.RESULT_OK, Intent().putExtra("locationId", result.locationId)
                .putExtra("changed", result.changed).putExtra("nameChanged", result.nameChanged))
            finish()
        }
        return fragment
    }
}
