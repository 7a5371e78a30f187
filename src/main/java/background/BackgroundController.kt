package background

import android.content.Context

/**
 * Keeps the app's home-screen parts (widgets) up to date while the app itself is not shown.
 */
class BackgroundController(val context: Context) {
    fun start() {
        update()
    }

    /**
     * The widgets follow the system's night mode.
     */
    fun onNightModeChanged() {
        update()
    }

    /**
     * There are no widgets to update yet.
     */
    fun update() {
    }
}
