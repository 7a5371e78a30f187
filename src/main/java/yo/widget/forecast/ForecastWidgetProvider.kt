package yo.widget.forecast

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.services.Host
import base.Command

/**
 * The forecast widget's provider: the background controller makes and updates a controller for each widget.
 */
class ForecastWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The update waits for the host's load and then runs through the background controller,
        // not in this provider.
        Host.startLoad(object : Command() {
            override fun run() {
                Host.background.update()
            }
        })
    }
}
