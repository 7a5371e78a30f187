package mr

import nr.SettingsItem
import rs.lib.mp.ui.ViewModel

/**
 * The rows of a settings screen: their titles, summaries and whether they show.
 */
abstract class BaseSettingsViewModel : ViewModel() {
    /**
     * Each row's isVisible says whether the screen shows it.
     */
    abstract val items: List<SettingsItem>
}
