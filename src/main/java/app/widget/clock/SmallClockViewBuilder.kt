/*
 * Builds the small clock widget's views on top of the base controller. The location name comes
 * from the widget location and the temperature from the moment model. The alarm row is shown and
 * given an item click intent. The configuration button uses this class's own intent factory.
 * Clicks that come back through the provider carrying an item id open the alarm list in a new
 * task.
 */
package app.widget.clock

import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import intents.ItemClickIntentFactory
import intents.LocationClickIntentFactory
import location.LocationInfos
import widgetbase.PendingIntentBuilder
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.widget.MomentModel
import yo.widget.WidgetLocation
import runtime.AppContext
import kotlin.math.roundToInt

/**
 * The small clock widget's views for one size; a click on its next alarm opens the alarm list.
 */
class SmallClockViewBuilder(private val momentModel: MomentModel) : ClockViewController(R.layout.clock_widget) {
    /**
     * Holds the update and configuration intent builders; only its setters can change them.
     */
    class IntentFactory {
        var updateIntentBuilder: PendingIntentBuilder? = null
            private set
        var configIntentBuilder: PendingIntentBuilder? = null
            private set

        fun setUpdateIntentBuilder(builder: PendingIntentBuilder) {
            updateIntentBuilder = builder
        }

        fun setConfigIntentBuilder(builder: PendingIntentBuilder) {
            configIntentBuilder = builder
        }
    }

    private val intentFactory = IntentFactory()
    private var itemClickFactory: ItemClickIntentFactory? = null
    private var locationClickFactory: LocationClickIntentFactory? = null
    private var widgetLocation: WidgetLocation? = null
    private var active = false
    private var portrait = true

    fun getIntentFactory(): IntentFactory = intentFactory

    fun setItemClickFactory(factory: ItemClickIntentFactory) {
        itemClickFactory = factory
    }

    fun setLocationClickFactory(factory: LocationClickIntentFactory) {
        locationClickFactory = factory
    }

    fun setWidgetLocation(location: WidgetLocation) {
        widgetLocation = location
    }

    fun setActive(value: Boolean) {
        active = value
    }

    fun setSize(width: Int, height: Int, portrait: Boolean) {
        this.portrait = portrait
    }

    /**
     * Null when no widget location is set or its resolved id has no known info.
     */
    override val locationName: String?
        get() = widgetLocation?.let { LocationInfos.get(it.getResolvedId() as String?)?.name }

    /**
     * Rounds to whole degrees, so -0.4 gives "0°"; no temperature gives an empty string.
     */
    override val temperature: String
        get() = momentModel.weather.temperature?.let { "${it.roundToInt()}°" } ?: ""

    /**
     * The alarms item (id 0) goes through the widget's provider; the configuration button opens the small clock's
     * configuration.
     */
    override fun createRemoteViews(): RemoteViews {
        val views = super.createRemoteViews()
        // The base hides the alarm row; this widget shows it.
        views.setViewVisibility(R.id.alarm, View.VISIBLE)
        // Without an item click factory, the row gets no click intent.
        itemClickFactory?.let { views.setOnClickPendingIntent(R.id.alarm, it.create(0, false, null, 0)) }
        // Set even in preview, unlike the base's configuration click, and replaces that click when
        // both builders exist.
        intentFactory.configIntentBuilder?.let { views.setOnClickPendingIntent(R.id.configuration, it.build()) }
        return views
    }

    /**
     * An item's click (its id from 0) opens the alarm list.
     */
    override fun handleIntent(intent: Intent): Boolean {
        // A missing extra reads as -1, so only intents with an item id of 0 or more are handled.
        if (intent.getIntExtra("extra_item_id", -1) < 0) return false
        val context = AppContext.instance.context
        // NEW_TASK is required because the app context, not an activity, starts the activity.
        context.startActivity(Intent(context, AlarmListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
