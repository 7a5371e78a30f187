package background

import android.content.Context

/**
 * Keeps the app's home-screen parts (widgets) up to date while the app itself is not shown.
 */
class BackgroundController(val context: Context) {
    var isStarted = false
        private set
    var updateCount = 0
        private set

    fun start() {
        isStarted = true
        update()
    }

    /**
     * The widgets follow the system's night mode.
     */
    fun onNightModeChanged() {
        update()
    }

    fun update() {
        updateCount++
    }
}
