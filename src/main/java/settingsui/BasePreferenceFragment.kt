/*
 * Connects BaseSettingsFragment's createViewModel to getViewModel, which each subclass must
 * provide.
 */
package settingsui

import settingsmodel.SettingsViewModel
import wi.BaseSettingsFragment

abstract class BasePreferenceFragment(xmlId: Int) : BaseSettingsFragment(xmlId) {
    abstract fun getViewModel(): SettingsViewModel

    override fun createViewModel(): SettingsViewModel = getViewModel()
}
