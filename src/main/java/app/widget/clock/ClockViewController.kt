package app.widget.clock

import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import rs.core.event.ChangeEvent
import runtime.AppContext
import theme.WidgetTheme
import widgetbase.PendingIntentBuilder
import yo.app.R
import yo.widget.WidgetController

/**
 * Builds a clock widget's views: the time, the date, the location and its temperature. onReady tells that the data
 * it loads is there, onRefresh that it wants its views built again.
 */
abstract class ClockViewController(private val layoutId: Int) {
    val onReady = ChangeEvent()
    val onRefresh = ChangeEvent()
    private var widgetTheme: WidgetTheme? = null
    private var preview = false
    private var configIntentBuilder: PendingIntentBuilder? = null
    private var controller: WidgetController? = null

    fun setTheme(theme: WidgetTheme) {
        widgetTheme = theme
    }

    /**
     * A theme looked up by name, with no extra settings.
     */
    fun setTheme(name: String) = setTheme(WidgetTheme.create(name, emptyMap()))

    fun setPreview(value: Boolean) {
        preview = value
    }

    fun setConfigIntentBuilder(builder: PendingIntentBuilder) {
        configIntentBuilder = builder
    }

    fun attach(controller: WidgetController) {
        this.controller = controller
    }

    /**
     * The weather is read by the widget's controller before the views are built, so nothing is left to load, and
     * onReady has nothing to tell.
     */
    fun startLoading() {}

    protected abstract val locationName: String?

    protected abstract val temperature: String

    /**
     * Built fresh on each call; subclasses add to the views this returns.
     */
    open fun createRemoteViews(): RemoteViews {
        val views = RemoteViews(AppContext.instance.context.packageName, layoutId)
        // A null name leaves the text view empty.
        views.setTextViewText(R.id.location_name, locationName)
        views.setTextViewText(R.id.temperature, temperature)
        // Without a theme, the layout's own colors stay.
        widgetTheme?.let {
            views.setTextColor(R.id.time, it.textColor)
            views.setTextColor(R.id.location_name, it.textColor)
        }
        // A preview gets no configuration click.
        configIntentBuilder?.let { if (!preview) views.setOnClickPendingIntent(R.id.configuration, it.build()) }
        // Hidden here; a subclass shows it when it sets its click.
        views.setViewVisibility(R.id.alarm, View.GONE)
        return views
    }

    /**
     * A click the widget's provider got; true when it was this controller's.
     */
    open fun handleIntent(intent: Intent): Boolean = false

    /**
     * Drops all listeners of both events and lets go of the controller.
     */
    open fun dispose() {
        onReady.removeAll()
        onRefresh.removeAll()
        controller = null
    }
}
