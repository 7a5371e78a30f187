package background

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import runtime.AppContext
import yo.widget.WidgetController
import yo.widget.WidgetInfo
import yo.widget.forecast.ForecastWidgetController
import yo.widget.forecast.ForecastWidgetProvider

/**
 * Keeps the app's home-screen parts (widgets) up to date while the app itself is not shown: a controller for each
 * widget the user placed, made by the widget's provider.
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
     * Makes the controllers of new widgets, drops those of removed ones, and shows the weather in each; through the
     * application's context as AppContext holds it.
     */
    fun update() {
        val context = AppContext.instance.context
        val manager = AppWidgetManager.getInstance(context) ?: return
        val ids = manager.getAppWidgetIds(ComponentName(context, ForecastWidgetProvider::class.java)).toList()
        widgetControllers.filter { it.widgetId !in ids }.forEach {
            it.onDisable()
            widgetControllers.remove(it)
        }
        for (id in ids) {
            val controller = widgetControllers.find { it.widgetId == id } ?: ForecastWidgetController(context, WidgetInfo(id, 0)).also {
                widgetControllers.add(it)
                it.onEnable()
            }
            controller.updateRemoteViews()
        }
    }
}
