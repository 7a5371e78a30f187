package yo.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import weather.CurrentWeather
import weather.WeatherLoad
import yo.lib.mp.model.YoModel

/**
 * A home-screen widget placed by the user: its id, the location it shows (the home), and the weather of it.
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

    val locationId: String
        get() = YoModel.locationManager.resolveId("#home")

    val weather = CurrentWeather()
    val weatherState = WeatherState(weather)

    fun getAppWidgetId(): Int = info.appWidgetId

    fun getLogTag(): String = logTag

    abstract fun getRemoteViews(): RemoteViews

    /**
     * Reads the location's weather again and shows it.
     */
    fun updateRemoteViews() {
        weather.locationId = locationId
        weather.json = WeatherLoad.load(locationId, "current")
        doUpdateRemoteViews()
    }

    protected open fun doUpdateRemoteViews() {
        AppWidgetManager.getInstance(context).updateAppWidget(getAppWidgetId(), getRemoteViews())
    }

    open fun onEnable() {
        updateRemoteViews()
    }

    open fun onDisable() {}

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
    }
}
