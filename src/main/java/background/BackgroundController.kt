package background

import android.content.Context
import yo.widget.WidgetController

/**
 * Keeps the app's home-screen parts (widgets) up to date while the app itself is not shown.
 */
class BackgroundController(val context: Context) {
    private val widgetControllers = ArrayList<WidgetController>()

    fun getWidgetControllers(): List<WidgetController> = widgetControllers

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
