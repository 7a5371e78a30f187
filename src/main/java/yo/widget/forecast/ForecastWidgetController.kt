/*
 * Builds the forecast widget's RemoteViews anew on each call. It points its ForecastWeather at the
 * widget's current location, starts icon loading, and then fills DAY_COUNT day cells from the
 * forecast's intervals, reading each day's start, temperature and sky fields. A buttons cell wires
 * the configuration button to open MainActivity, and the location's name is set on the finished
 * views.
 */
package yo.widget.forecast

import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews
import app.widget.forecast.ButtonsCell
import app.widget.forecast.DayCell
import app.widget.forecast.ForecastContainer
import location.LocationInfos
import weather.ForecastWeather
import weather.WeatherIcon
import yo.activity.MainActivity
import yo.app.R
import yo.widget.WidgetController
import yo.widget.WidgetInfo
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The forecast widget: a cell a day of the location's forecast, the cells with no day hidden, and the buttons' cell,
 * whose button opens the app.
 */
class ForecastWidgetController(context: Context, info: WidgetInfo) : WidgetController(context, info, "ForecastWidgetController") {
    private val forecast = ForecastWeather()

    override fun getRemoteViews(): RemoteViews {
        forecast.locationId = locationId
        WeatherIcon.LoadTask(forecast).start()
        val container = ForecastContainer()
        container.setWidgetId(R.layout.forecast_widget)
        val days = forecast.intervals
        // There are always DAY_COUNT cells. With only 2 intervals, cells 0 and 1 show days, and
        // cells 2 and 3 are hidden with empty texts and no icon.
        for (i in 0 until DAY_COUNT) {
            val cell = DayCell()
            cell.setWidgetId(R.layout.forecast_widget_day_cell)
            cell.setDayIndex(i)
            val day = days.getOrNull(i)
            cell.setHidden(day == null)
            // The first ten characters of start must parse as an ISO yyyy-MM-dd date, or
            // LocalDate.parse throws. The short weekday name follows the default locale.
            cell.setDayName(day?.let { LocalDate.parse(it.text("start").take(10)).dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()) } ?: "")
            // A temperature of "12.6" rounds to "13°". A value that is not numeric throws
            // NumberFormatException.
            cell.setTemperatureText(day?.let { "${it.text("temperature").toFloat().roundToInt()}°" } ?: "")
            cell.iconName = day?.text("sky")
            cell.setShowIcon(day != null)
            container.addDayCell(cell)
        }
        val buttons = ButtonsCell()
        // Using the widget id as the request code keeps a separate PendingIntent for each widget
        // rather than one shared entry.
        val open = PendingIntent.getActivity(context, widgetId, android.content.Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        buttons.setConfiguration { views -> views.setOnClickPendingIntent(R.id.configuration, open) }
        container.setAdditionalCell(buttons)
        val views = container.buildRemoteViews()
        views.setTextViewText(R.id.location_name, LocationInfos.get(locationId as String?)?.name)
        return views
    }

    /**
     * Throws when the key is absent (!!) or when its value is not a JSON primitive.
     */
    private fun JsonObject.text(key: String): String = this[key]!!.jsonPrimitive.content

    companion object {
        const val DAY_COUNT = 4
    }
}
