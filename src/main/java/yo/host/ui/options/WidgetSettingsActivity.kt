/*
 * Hosts the widget configuration screen. It inflates the configuration section, sets up a
 * WidgetSettingsController (shown title, pin requests where the platform allows them, maximum
 * count 6, widget id -100, and a condition flag computed from the existing widget controllers),
 * starts it, and then creates a WidgetSelectController. Selection changes in the settings
 * controller refresh the select controller. Size and permission callbacks go to the settings
 * controller, onStop pauses it and updates Host.background, and onHostDestroy releases both
 * controllers.
 */
package yo.host.ui.options

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.BaseActivity
import app.services.Host
import listener.WidgetSettingsListener
import locale.Strings
import search.ConditionFinder
import values.BoolHolder
import widgetselect.WidgetSelectController
import yo.app.R
import yo.widget.WidgetController
import yo.widget.WidgetSettingsController

class WidgetSettingsActivity : BaseActivity(Host.appReadiness), WidgetSettingsListener {
    private var widgetController: WidgetSettingsController? = null
    private lateinit var widgetSelectController: WidgetSelectController

    /**
     * Passes when the target's current weather conditionType is not 3. The target must be a
     * WidgetController, or the cast throws.
     */
    class WidgetConditionCheck : ConditionFinder.ConditionCheck() {
        override fun check(): Boolean {
            return (checkNotNull(target) as WidgetController).weatherState.current().conditionType != 3
        }
    }

    override fun onHostCreated(savedInstanceState: Bundle?) {
        setTitle(Strings.localize("Widgets"))
        setContentView(R.layout.widget_settings_layout)

        val containerLayout = this.findViewById<ViewGroup>(R.id.config_section)
        val inflater = LayoutInflater.from(this)
        inflater.inflate(R.layout.widget_configuration_layout, containerLayout, true)

        val wc = WidgetSettingsController(this)
        wc.setShowTitle(true)

        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Pinning needs API level O or later plus launcher support. Because && short-circuits,
        // isRequestPinAppWidgetSupported is never queried on older versions.
        val pinRequestSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
                appWidgetManager.isRequestPinAppWidgetSupported
        if (pinRequestSupported) {
            wc.setPinRequestEnabled(true)
        }

        wc.setMaxCount(6)
        wc.setWidgetId(-100)
        wc.setOnSelectionChanged(Runnable {
            this@WidgetSettingsActivity.refreshWidgetSelection()
        })

        val check = BoolHolder()
        // The flag is true when ConditionFinder.find returns non-null for the background's widget
        // controllers. It is computed once here and is not refreshed later.
        check.value = ConditionFinder.find(Host.background.getWidgetControllers(), WidgetConditionCheck()) != null
        wc.setConditionCheck(check)
        wc.start()
        widgetController = wc

        val wisc = WidgetSelectController(this)
        widgetSelectController = wisc
    }

    override fun onHostDestroy() {
        widgetSelectController.release()
        // Set to null after release, so later size, permission and onStop callbacks become no-ops
        // through their null checks.
        val wc = widgetController
        wc?.release()
        widgetController = null
        super.onHostDestroy()
    }

    private fun refreshWidgetSelection() {
        widgetSelectController.refresh()
    }

    override fun onWidgetSizeChanged(width: Int, height: Int) {
        if (widgetController != null) {
            widgetController!!.onSizeChanged(width, height)
        }
    }

    override fun onWidgetRemoved(widgetId: Int) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        widgetController?.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        // The settings controller is paused before the background host is asked to update.
        widgetController?.pause()
        Host.background.update()
        super.onStop()
    }
}
