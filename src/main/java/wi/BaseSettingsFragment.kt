package wi

import android.os.Bundle
import androidx.preference.Preference
import mr.BaseSettingsViewModel
import nr.SettingsItem

/**
 * A preference screen from an XML whose rows the view model's items title, show or hide.
 */
abstract class BaseSettingsFragment(private val xmlId: Int) : BasePreferenceFragment() {

    protected abstract fun createViewModel(): BaseSettingsViewModel

    protected open fun onBindItem(pref: Preference, item: SettingsItem) {}

    override fun onCreatePrefs(savedInstanceState: Bundle?) {
        // The XML has to be added first, or findPreference finds nothing.
        addPreferencesFromResource(xmlId)
        for (item in createViewModel().items) {
            // Items that have no row in the XML are skipped.
            val pref = findPreference<Preference>(item.key()) ?: continue
            pref.title = item.title
            pref.isVisible = item.isVisible
            pref.onPreferenceClickListener = this
            // Subclasses bind last, so they can override the title, the visibility or the
            // listener.
            onBindItem(pref, item)
        }
    }
}
