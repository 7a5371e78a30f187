/*
 * Callbacks for a widget's size changing and for a widget's removal.
 */
package listener

interface WidgetSettingsListener {
    fun onWidgetSizeChanged(width: Int, height: Int)

    fun onWidgetRemoved(widgetId: Int)
}
