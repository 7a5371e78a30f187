package background

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import runtime.AppContext
import app.widget.clock.ClockWidgetController
import yo.widget.WidgetController
import yo.widget.clock.ClockWidgetProvider
import yo.widget.clock.SmallClockWidgetProvider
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
        // Without a widget manager nothing changes: no controller is made or stopped.
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Each provider's widgets get its type number. create() makes a forecast controller for
        // type 0 and a clock controller for any other.
        val types = mapOf(ForecastWidgetProvider::class.java to 0, ClockWidgetProvider::class.java to 5, SmallClockWidgetProvider::class.java to 6)
        val infos = types.flatMap { (provider, type) -> manager.getAppWidgetIds(ComponentName(context, provider)).map { WidgetInfo(it, type) } }
        // Controllers whose widget is gone, or whose id now comes with another type, are stopped
        // and dropped first. This way the search by id below never finds a stale one.
        widgetControllers.filter { controller -> infos.none { it.appWidgetId == controller.widgetId && it.type == controller.info.type } }.forEach {
            it.stop()
            widgetControllers.remove(it)
        }
        for (info in infos) {
            val controller = widgetControllers.find { it.widgetId == info.appWidgetId } ?: create(info).also {
                widgetControllers.add(it)
                it.start()
            }
            // Every listed widget is redrawn on each update, old or new.
            controller.updateRemoteViews()
        }
    }

    private fun create(info: WidgetInfo): WidgetController =
        if (info.type == 0) ForecastWidgetController(AppContext.instance.context, info) else ClockWidgetController(AppContext.instance.context, info)
}
