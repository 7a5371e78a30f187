/*
 * Routes PreferenceFragmentCompat's creation hook to onCreatePrefs, dropping rootKey, and gives
 * default listener answers that subclasses can override.
 */
package wi

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * A preference screen that is its preferences' click and change listener.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePrefs(savedInstanceState)
    }

    protected abstract fun onCreatePrefs(savedInstanceState: Bundle?)

    /**
     * Returning false leaves the click to the preference's own default handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean = false

    /**
     * Returning true accepts every change so it is stored.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean = true
}
