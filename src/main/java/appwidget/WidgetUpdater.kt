package appwidget

import android.content.Context

/**
 * Updates the home-screen widgets from within the app's process, where background work doesn't run in workers.
 */
class WidgetUpdater(context: Context) {
    /**
     * Has no body, so starting it has no effect.
     */
    fun start() {
    }
}
