package appwidget

import android.content.Context

/**
 * Updates the home-screen widgets from within the app's process, where background work doesn't run in workers.
 */
class WidgetUpdater(val context: Context) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
