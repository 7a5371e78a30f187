package yo.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import launch.AppIntents
import runtime.AppLogger
import util.PendingIntentUtil
import weather.CurrentWeather
import weather.WeatherLoad
import widgetbase.WidgetSizeInfo
import yo.lib.mp.model.YoModel

/**
 * A home-screen widget placed by the user: its id, the location it shows, and the weather of it.
 */
abstract class WidgetController(val context: Context, val info: WidgetInfo, private val logTag: String) {
    class WeatherState(private val weather: CurrentWeather) {
        class Moment(val conditionType: Int)

        /**
         * Condition 3 stands for no weather yet.
         */
        fun current(): Moment = Moment(if (weather.json == null) 3 else 0)
    }

    val widgetId: Int
        get() = info.appWidgetId

    val weather = CurrentWeather()
    val weatherState = WeatherState(weather)
    /**
     * The widget's location is looked up once, at construction, by its widget id.
     */
    val widgetModel = WidgetModel(info, YoModel.locationManager.getWidgetLocation(info.appWidgetId), MomentModel(weather))

    val locationId: String
        get() = widgetModel.getLocation().getResolvedId()

    /**
     * A preview (in the widget picker) shows no live changes.
     */
    val isPreview = false
    private var active = false

    fun isActive(): Boolean = active

    fun getAppWidgetId(): Int = info.appWidgetId

    fun getLogTag(): String = logTag

    fun logDebug(message: String) = AppLogger.log(logTag, message)

    /**
     * Logs under the given tag, not this widget's.
     */
    fun logFormat(tag: String, format: String, vararg args: Any?) = AppLogger.logFormat(tag, format, *args)

    fun getOptions(): Bundle = AppWidgetManager.getInstance(context).getAppWidgetOptions(getAppWidgetId())

    /**
     * A size the user set for the widget, in place of the home screen's.
     */
    open fun getCustomSize(): WidgetSizeInfo? = null

    fun getTheme(): String = "dark"

    fun getThemeOptions(): Map<String, Any?> = emptyMap()

    /**
     * A new code on each call, counted across all widgets, so FLAG_UPDATE_CURRENT on one pending
     * intent does not overwrite another widget's.
     */
    fun getRequestCode(): Int = ++requestCodeCounter

    /**
     * A tap on the widget opens the app.
     */
    fun getClickPendingIntent(): PendingIntent =
        PendingIntentUtil.getActivity(context, getRequestCode(), AppIntents.createOpenIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * Asks the app's widget providers to update this widget.
     */
    fun getUpdatePendingIntentInternal(): PendingIntent {
        // setPackage keeps the broadcast inside this app.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(getAppWidgetId()))
        return PendingIntentUtil.getBroadcast(context, getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun createConfigurationIntent(cls: Class<*>): Intent =
        Intent(context, cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    abstract fun getRemoteViews(): RemoteViews

    /**
     * Reads the location's weather again and shows it.
     */
    fun updateRemoteViews() {
        // The location id is set before its json is loaded, and both before the views are built.
        weather.locationId = locationId
        weather.json = WeatherLoad.load(locationId, "current")
        doUpdateRemoteViews()
    }

    protected open fun doUpdateRemoteViews() {
        AppWidgetManager.getInstance(context).updateAppWidget(getAppWidgetId(), getRemoteViews())
    }

    /**
     * The widget is placed: it shows and follows its data until stopped.
     */
    fun start() {
        // active is true before onEnable runs, so isActive holds during it.
        active = true
        onEnable()
    }

    fun stop() {
        // active is false before onDisable runs.
        active = false
        onDisable()
    }

    protected open fun onEnable() {
        updateRemoteViews()
    }

    protected open fun onDisable() {}

    open fun onOptionsChanged(newOptions: Bundle) {}

    /**
     * The location's data changed: its weather is read again.
     */
    fun refreshLocation() = updateRemoteViews()

    /**
     * A broadcast the widget's provider got for this widget, such as a click.
     */
    open fun onIntent(intent: Intent?) {}

    companion object {
        /**
         * The forecast widget marks the day that its clicks select.
         */
        @JvmField
        var selectorEnabled = false
        /**
         * Shared by every widget; starts at 0, so the first code is 1.
         */
        var requestCodeCounter = 0
    }
}
