package yo.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.widget.Button
import android.widget.TextView
import app.services.Host
import locale.Strings
import values.BoolHolder
import views.ViewUtils
import yo.app.R

/**
 * The widget options in widget_configuration_layout: the widgets placed (of maxCount) and, where the launcher
 * takes pin requests, the button that asks for one.
 */
class WidgetSettingsController(private val activity: Activity) {
    private var showTitle = false
    private var pinRequestEnabled = false
    private var maxCount = 0
    private var widgetId = 0
    private var onSelectionChanged: Runnable? = null
    private var conditionCheck: BoolHolder? = null

    fun setShowTitle(value: Boolean) { showTitle = value }
    fun setPinRequestEnabled(value: Boolean) { pinRequestEnabled = value }
    fun setMaxCount(value: Int) { maxCount = value }
    fun setWidgetId(value: Int) { widgetId = value }
    fun setOnSelectionChanged(value: Runnable) { onSelectionChanged = value }
    fun setConditionCheck(value: BoolHolder) { conditionCheck = value }

    fun start() {
        val title = activity.findViewById<TextView>(R.id.widget_title)
        title.text = Strings.translate("Widgets")
        ViewUtils.setVisible(title, showTitle)
        // The controllers held by the background host count as the widgets placed.
        val count = Host.background.getWidgetControllers().size
        val info = activity.findViewById<TextView>(R.id.widget_info)
        info.text = Strings.translateFormat("{0} of {1} widgets placed", count, maxCount) +
            if (conditionCheck?.value == true) "" else "\n" + Strings.translate("No weather yet")
        val pin = activity.findViewById<Button>(R.id.pin_widget)
        pin.text = Strings.translate("Add widget")
        // Hidden once count reaches maxCount; with maxCount left at 0 it never shows.
        ViewUtils.setVisible(pin, pinRequestEnabled && count < maxCount)
        pin.setOnClickListener { requestPin() }
    }

    /**
     * Asks the launcher to place the app's first widget.
     */
    private fun requestPin() {
        val manager = AppWidgetManager.getInstance(activity)
        // With no provider in this package, nothing is asked.
        val provider = manager.getInstalledProvidersForPackage(activity.packageName, null).firstOrNull() ?: return
        // Runs when the launcher takes the request, not when the widget is placed.
        if (manager.requestPinAppWidget(provider.provider, null, null)) onSelectionChanged?.run()
    }

    /**
     * The widgets are placed by the launcher, which sizes them; the screen has nothing to lay out.
     */
    fun onSizeChanged(width: Int, height: Int) {}

    fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any permission result redraws the screen.
        start()
    }

    fun pause() {}

    fun release() {
        // After release a pin request runs no callback.
        onSelectionChanged = null
    }
}
