/*
 * Supplies the big clock widget's location name and temperature from the widget model; the base
 * controller puts them into its views.
 */
package app.widget.clock

import location.LocationInfos
import widgetbase.PendingIntentBuilder
import yo.app.R
import yo.widget.WidgetModel
import kotlin.math.roundToInt

/**
 * The big clock widget's views for one size.
 */
class BigClockViewBuilder(private val widgetModel: WidgetModel) : ClockViewController(R.layout.clock_widget) {
    private var width = 0
    private var height = 0
    private var updateIntentBuilder: PendingIntentBuilder? = null

    fun setWidth(value: Int) {
        width = value
    }

    fun setHeight(value: Int) {
        height = value
    }

    fun setUpdateIntentBuilder(builder: PendingIntentBuilder) {
        updateIntentBuilder = builder
    }

    override val locationName: String?
        get() = LocationInfos.get(widgetModel.getLocation().getResolvedId() as String?)?.name

    /**
     * Rounds to the nearest degree, so 21.6 gives "22°"; no temperature gives an empty string.
     */
    override val temperature: String
        get() = widgetModel.getMomentModel().weather.temperature?.let { "${it.roundToInt()}°" } ?: ""
}
