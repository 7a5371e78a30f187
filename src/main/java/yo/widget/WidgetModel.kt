package yo.widget

import rs.core.event.Event
import rs.core.event.Signal
import weather.CurrentWeather
import yo.lib.mp.model.YoModel

/**
 * The location a widget shows: "#home" unless the user chose one.
 */
class WidgetLocation(private val id: String) {
    fun getId(): String = id

    /**
     * Resolved anew on each call.
     */
    fun getResolvedId(): String = YoModel.locationManager.resolveId(id)
}

/**
 * What a widget shows at the moment: its location's weather; it tells its listeners when applied after a change.
 */
class MomentModel(val weather: CurrentWeather) {
    class Location {
        var data: Any? = null
            private set

        fun update(data: Any?) {
            this.data = data
        }
    }

    val onChange = Signal<Event>()
    val location = Location()
    private var invalid = false

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        // Only an invalidate since the last apply dispatches; repeated applies give one change.
        if (!invalid) return
        // Cleared before dispatch, so a listener that invalidates again gets a change on the next
        // apply.
        invalid = false
        onChange.dispatch(Event("change"))
    }
}

class WidgetModel(private val info: WidgetInfo, private val location: WidgetLocation, private val momentModel: MomentModel) {
    fun getInfo(): WidgetInfo = info

    fun getLocation(): WidgetLocation = location

    fun getMomentModel(): MomentModel = momentModel
}
