/*
 * True when the night bits of the configuration's uiMode say that night mode is on.
 */
package theme

import android.content.res.Configuration

object NightModeChecker {
    fun isNightMode(configuration: Configuration): Boolean =
        configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
