package yo.widget.clock

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import app.services.Host
import base.Command

/**
 * The big clock widget's provider: the background controller makes and updates a controller for each widget, and
 * hands it the clicks that come back here.
 */
open class ClockWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        // Clicks carry extra_target_id and go to the widget's controller, skipping the base update
        // handling.
        if (intent.hasExtra("extra_target_id")) {
            val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            Host.background.getWidgetControllers().find { it.widgetId == id }?.onIntent(intent)
            return
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Updates every widget once the host has loaded, whichever ids were passed.
        Host.startLoad(object : Command() {
            override fun run() {
                Host.background.update()
            }
        })
    }
}

/**
 * The small clock widget's provider.
 */
class SmallClockWidgetProvider : ClockWidgetProvider()
