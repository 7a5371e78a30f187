/*
 * Writes the background host's widget ids into the widget_list text view, one "#id" per line, or a
 * translated note when there are none.
 */
package widgetselect

import android.app.Activity
import android.widget.TextView
import app.services.Host
import locale.Strings
import yo.app.R

/**
 * Lists the widgets the user placed.
 */
class WidgetSelectController(private val activity: Activity) {
    /**
     * The activity's layout must already contain widget_list when this runs.
     */
    init {
        refresh()
    }

    fun refresh() {
        val ids = Host.background.getWidgetControllers().map { it.widgetId }
        activity.findViewById<TextView>(R.id.widget_list).text =
            if (ids.isEmpty()) Strings.translate("No widgets placed") else ids.joinToString("\n") { "#$it" }
    }

    fun release() {}
}
