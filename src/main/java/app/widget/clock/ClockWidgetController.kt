/*
 * Builds and refreshes the home-screen views of a clock widget in two layouts, chosen by the
 * widget type: a single large clock, or a small clock with alarm and location items. Each rebuild
 * disposes the previous view builders and creates new ones, one per reported size on API 31+ or a
 * single one otherwise. The builders are kept in the controller list so that later click intents
 * can be routed back to them. Enabling hooks up moment-model, location, screen-on and
 * alarm-provider listeners that each trigger a rebuild, and disabling must undo every one of them.
 */
package app.widget.clock

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.AlarmClock
import android.util.SizeF
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import alarm.AlarmContract

import common.CommonUtil

import debug.DebugFlags

import device.DeviceFeatures

import app.services.Host
import host.LocationChangeEvent

import intents.ItemClickIntentFactory
import intents.LocationClickIntentFactory

import kotlin.math.roundToInt

import launch.AppIntents

import location.LocationInfo

import provider.WidgetDataProvider

import rs.core.log
import rs.core.event.Event
import rs.core.p

import runtime.LogFlags
import runtime.ThreadManager

import theme.WidgetTheme

import time.TimeFormat

import util.DisplayUtil
import util.PendingIntentUtil

import widgetbase.PendingIntentBuilder
import widgetbase.WidgetSizeInfo

import yo.app.R
import yo.widget.WidgetController
import yo.widget.WidgetInfo
import yo.widget.clock.ClockSmallWidgetConfigurationActivity
import yo.widget.clock.ClockWidgetConfigurationActivity
import yo.widget.clock.ClockWidgetProvider

class ClockWidgetController(context: Context, info: WidgetInfo) : WidgetController(
context,
info,
// Widget type 6 is the small clock
if (info.type == 6) "SmallClockWidgetController" else "BigClockWidgetController"
) {
    /**
     * Data provider created from the widget context.
     */
    private val provider = WidgetDataProvider(context)
    /**
     * Observer registered on the alarms cursor in onEnable; it is detached and nulled in onDisable
     * before the cursor is closed.
     */
    private var alarmsObserver: ContentObserver? = null
    private var alarmsCursor: Cursor? = null
    /**
     * Builders from the latest rebuild. They are owned here and disposed by clearControllers,
     * which every build method calls first, so only one generation stays alive at a time.
     */
    private val controllers = ArrayList<ClockViewController>()

    /**
     * Each listener is held in a field so that onDisable can remove the same instance that
     * onEnable added.
     */
    private val momentListener: (Event) -> Unit = { onMomentModelChange(it) }
    private val locationListener: (LocationChangeEvent) -> Unit = { onLocationChange(it) }

    /**
     * Host state changes re-read the widget options and push fresh views, because the size or
     * theme may have changed while the host was paused.
     */
    private val listener = object : Host.StateListener {
        override fun onStateChanged(resume: Boolean) {
            val options = getOptions()
            updateWidgetSize(options)
            updateRemoteViews()
        }
    }


    /**
     * Registered in onEnable only when the device feature flag is set. It refreshes the views on
     * ACTION_SCREEN_ON and ignores intents that have no action.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == Intent.ACTION_SCREEN_ON) {
                updateRemoteViews()
            }
        }
    }

    /**
     * The size is logged once at construction, and the state listener added here is removed again
     * in onDisable.
     */
    init {
        if (DebugFlags.traceInstances) {
            logDebug(toString())
        }
        updateWidgetSize(getOptions())
        Host.addStateListener(listener)
    }

    private fun clearControllers() {
        for (controller in controllers) {
            controller.dispose()
        }
        controllers.clear()
    }

    /**
     * Glance clicks open the app directly through an activity intent. Other clicks become an
     * ACTION_APPWIDGET_UPDATE broadcast to the widget provider, tagged with the click target and
     * the item id so that onIntent can match them later.
     */
    private fun createIntent(
        glance: Boolean,
        id: Int
    ): Intent {
        val intent: Intent
        if (glance) {
            intent = AppIntents.createOpenIntent(context)
            intent.setAction("open")
        } else {
            intent = Intent(context, ClockWidgetProvider::class.java)
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            intent.putExtra(EXTRA_TARGET_ID, EXTRA_TARGET_ID_CLICK)
            intent.putExtra(EXTRA_ITEM_ID, id)
        }
        return intent
    }

    /**
     * Activity intents for glance clicks and broadcasts for the rest. FLAG_UPDATE_CURRENT means a
     * later intent with the same request code replaces the extras of the earlier one.
     */
    private fun createPendingIntent(
        intent: Intent,
        glance: Boolean,
        requestCode: Int
    ): PendingIntent {
        var pendingIntent: PendingIntent
        if (glance) {
            pendingIntent =
                PendingIntentUtil.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pendingIntent = PendingIntentUtil.getBroadcast(
                context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        return pendingIntent
    }

    private fun putCommonExtras(
        intent: Intent,
        time: Long
    ) {
        // Identifies the widget, its location and the formatted date, so the receiver of the
        // intent can tell which widget and which day were clicked.
        intent.putExtra("appWidgetId", widgetModel.getInfo().appWidgetId)
        intent.putExtra("locationId", widgetModel.getLocation().getId())
        intent.putExtra("date", TimeFormat.formatDate(time))
    }

    override fun onOptionsChanged(newOptions: Bundle) {
        super.onOptionsChanged(newOptions)
        updateWidgetSize(newOptions)
        updateRemoteViews()
    }


    /**
     * Intents tagged as clicks go to the builders in order, and the loop stops at the first
     * builder that handles one. Such an intent never reaches the location branch, and this
     * includes location-item broadcasts, which carry item id -1. An inactive controller ignores
     * every intent.
     */
    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        if (!isActive()) {
            return
        }
        if (intent != null) {
            val target = intent.getIntExtra(EXTRA_TARGET_ID, -1)
            if (target == EXTRA_TARGET_ID_CLICK) {
                for (controller in controllers) {
                    if (controller.handleIntent(intent)) {
                        break
                    }
                }
                return
            }
        }
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                // Only untagged intents carrying a location id cause a location refresh.
                if (extras.getString("locationId") != null) {
                    refreshLocation()
                }
            }
        }
    }

    override fun getRemoteViews(): RemoteViews {
        if (widgetModel.getInfo().type == 6) {
            return buildMultiViews()
        }
        return buildSingleViews()
    }

    /**
     * Portrait pairs the minimum width with the maximum height, and landscape pairs the maximum
     * width with the minimum height. For example, a widget reported as 110–250 dp wide and 100–180
     * dp tall gives dpToPx(110) by dpToPx(180) in portrait. A custom size, when present, replaces
     * the one read from the options.
     */
    private fun updateWidgetSize(options: Bundle?) {
        var size = WidgetSizeInfo(options)
        val customSize = getCustomSize()
        if (customSize != null) {
            size = customSize
        }
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width = DisplayUtil.dpToPx(context, if (portrait) size.minWidth else size.maxWidth)
        val height = DisplayUtil.dpToPx(context, if (portrait) size.maxHeight else size.minHeight)
        logFormat(getLogTag(), "updateWidgetSize: width=%d, height=%d", width, height)
    }

    /**
     * Three click areas are wired: the root uses the controller's click intent, the time opens the
     * system alarm list, and the date gets an explicit component.
     */
    private fun applyClickHandlers(views: RemoteViews): RemoteViews {
        var pendingIntent = getClickPendingIntent()
        views.setOnClickPendingIntent(R.id.root, pendingIntent)
        var intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        pendingIntent =
            PendingIntentUtil.getActivity(context, 0, intent, 0)
        views.setOnClickPendingIntent(R.id.time, pendingIntent)
        intent = Intent(Intent.ACTION_VIEW)
        intent.component = ComponentName("com.google.android.gmtCalendar", "com.android.gmtCalendar.LaunchActivity")
        // The date handler is attached only when that component resolves on this device; otherwise
        // the date keeps whatever handler the builder gave it.
        if (CommonUtil.isIntentResolvable(context, intent)) {
            pendingIntent =
                PendingIntentUtil.getActivity(context, 0, intent, 0)
            views.setOnClickPendingIntent(R.id.date, pendingIntent)
        }
        return views
    }

    private fun createConfigPendingIntent(): PendingIntent {
        // A pre-incremented shared counter gives each config PendingIntent its own request code,
        // so FLAG_UPDATE_CURRENT cannot overwrite the extras of another widget's config intent.
        val requestCode = ++WidgetController.requestCodeCounter
        val cls = if (widgetModel.getInfo().type == 6) ClockSmallWidgetConfigurationActivity::class.java else ClockWidgetConfigurationActivity::class.java
        val intent = createConfigurationIntent(cls)
        return PendingIntentUtil.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun buildSingleViews(): RemoteViews {
        clearControllers()
        val options = getOptions()
        val size = WidgetSizeInfo(options)
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width = DisplayUtil.dpToPx(context, if (portrait) size.minWidth else size.maxWidth)
        val height = DisplayUtil.dpToPx(context, if (portrait) size.maxHeight else size.minHeight)
        val sizes = size.getSizes()
        // On API 31+ with reported sizes, one builder is made for each size and their views are
        // combined into one size-keyed RemoteViews. These builders are not attached or started
        // loading, so only the fallback path below subscribes to onReady.
        if (sizes != null && sizes.size > 0 && Build.VERSION.SDK_INT >= 31) {
            val sizeToView = HashMap<SizeF?, RemoteViews?>()
            for (it in sizes) {
                val builder = BigClockViewBuilder(widgetModel)
                builder.setTheme(getTheme())
                builder.setWidth(DisplayUtil.dpToPx(context, it.width.roundToInt()))
                builder.setHeight(DisplayUtil.dpToPx(context, it.height.roundToInt()))
                builder.setPreview(isPreview)
                // The config and update intents are supplied lazily, so a PendingIntent is created
                // only if the builder asks for one.
                builder.setConfigIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.createConfigPendingIntent() })
                builder.setUpdateIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.getUpdatePendingIntentInternal() })
                controllers.add(builder)
                sizeToView[it] = applyClickHandlers(builder.createRemoteViews())
            }
            return SizedRemoteViews.create(sizeToView)
        }
        val builder = BigClockViewBuilder(widgetModel)
        builder.setTheme(getTheme())
        builder.setWidth(width)
        builder.setHeight(height)
        builder.setPreview(isPreview)
        builder.setConfigIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.createConfigPendingIntent() })
        builder.setUpdateIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.getUpdatePendingIntentInternal() })
        // The single builder is attached and starts loading. When onReady fires it pushes the
        // finished views, since the views returned here may be built before loading has completed.
        builder.attach(this)
        builder.onReady.subscribe { this@ClockWidgetController.requestUpdateAfterLoad() }
        builder.startLoading()
        controllers.add(builder)
        return applyClickHandlers(builder.createRemoteViews())
    }

    /**
     * On Android 12+ returns multiple views.
     */
    private fun buildMultiViews(): RemoteViews {
        clearControllers()
        val options = getOptions()
        val size = WidgetSizeInfo(options)
        val sizes = size.getSizes()
        // Below API 31, or with no size list, a single builder is sized from the orientation the
        // same way as in updateWidgetSize. It also refreshes itself through onRefresh.
        if (sizes == null || sizes.size == 0 || Build.VERSION.SDK_INT < 31) {
            val builder = newViewBuilder()
            val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            builder.setSize(
                DisplayUtil.dpToPx(context, if (portrait) size.minWidth else size.maxWidth),
                DisplayUtil.dpToPx(context, if (portrait) size.maxHeight else size.minHeight), portrait
            )
            builder.attach(this)
            builder.startLoading()
            builder.onRefresh.subscribe { this@ClockWidgetController.requestUpdateAfterRefresh() }
            controllers.add(builder)
            return applyClickHandlers(builder.createRemoteViews())
        }
        val sizeToView = HashMap<SizeF, RemoteViews>()
        for (sizeF in sizes) {
            val builder = newViewBuilder()
            // For size-keyed views the portrait flag comes from the shape instead: 120×200 dp
            // counts as portrait, while 200×120 or a square 150×150 does not.
            builder.setSize(
                DisplayUtil.dpToPx(context, sizeF.width.roundToInt()),
                DisplayUtil.dpToPx(context, sizeF.height.roundToInt()), sizeF.height > sizeF.width
            )
            controllers.add(builder)
            sizeToView[sizeF] = applyClickHandlers(builder.createRemoteViews())
        }
        if (DebugFlags.traceViews) {
            p(getLogTag(), "view count " + sizeToView.size)
        }
        return SizedRemoteViews.create(sizeToView)
    }

    /**
     * The builder gets click factories that route alarm-item and location-item clicks back to this
     * controller, together with the location the location manager holds for this widget id, the
     * preview flag and the active state.
     */
    private fun newViewBuilder(): SmallClockViewBuilder {
        val builder = SmallClockViewBuilder(widgetModel.getMomentModel())
        builder.setTheme((WidgetTheme.create(getTheme(), getThemeOptions())))
        builder.getIntentFactory().setUpdateIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.getUpdatePendingIntentInternal() })
        builder.getIntentFactory().setConfigIntentBuilder(PendingIntentBuilder { this@ClockWidgetController.createConfigPendingIntent() })
        val onClickAlarm = ItemClickIntentFactory { id: Int, glance: Boolean, info: LocationInfo?, time: Long -> this@ClockWidgetController.createLaunchIntent(id, glance, info, time) }
        builder.setItemClickFactory(onClickAlarm)
        val onClickLocation = LocationClickIntentFactory { id: Int, glance: Boolean, info: LocationInfo, time: Long -> this@ClockWidgetController.createLocationIntent(id, glance, info, time) }
        builder.setLocationClickFactory(onClickLocation)
        builder.setWidgetLocation(Host.getLocationManager().getWidgetLocation(widgetModel.getInfo().appWidgetId))
        builder.setTheme((WidgetTheme.create(getTheme(), getThemeOptions())))
        builder.setPreview(isPreview)
        builder.setActive(isActive())
        return builder
    }

    /**
     * An item click carries the item id and the common extras. The location info passed in is not
     * used here.
     */
    private fun createLaunchIntent(
        id: Int,
        glance: Boolean,
        info: LocationInfo?,
        time: Long
    ): PendingIntent {
        val intent = createIntent(glance, id)
        putCommonExtras(intent, time)
        return createPendingIntent(intent, glance, getRequestCode())
    }

    private fun createLocationIntent(
        id: Int,
        glance: Boolean,
        locationInfo: LocationInfo,
        time: Long
    ): PendingIntent {
        // A location click uses item id -1, which cannot match any item id.
        val intent = createIntent(glance, -1)
        putLocationExtras(intent, locationInfo, time)
        return createPendingIntent(intent, glance, getRequestCode())
    }

    protected fun putLocationExtras(
        intent: Intent,
        locationInfo: LocationInfo,
        time: Long
    ) {
        intent.putExtra("locationId", widgetModel.getLocation().getId())
        // A time of 0 marks the current moment, so the intent carries the live flag instead of a
        // formatted time.
        if (time == 0L) {
            intent.putExtra("live", true)
        } else {
            intent.putExtra("time", TimeFormat.formatTime(time))
        }
        intent.putExtra("appWidgetId", widgetModel.getInfo().appWidgetId)
    }

    /**
     * Every registration made in onEnable is undone here, and the receiver is unregistered under
     * the same feature flag it was registered under. The observer is detached before the cursor is
     * closed.
     */
    override fun onDisable() {
        if (DeviceFeatures.listenScreenOn) {
            context.unregisterReceiver(screenReceiver)
        }
        widgetModel.getMomentModel().onChange.removeListener(momentListener)
        Host.getLocationManager().onLocationChange.removeListener(locationListener)
        Host.removeStateListener(listener)
        clearControllers()
        if (alarmsCursor != null) {
            alarmsCursor!!.unregisterContentObserver(alarmsObserver)
            alarmsCursor!!.close()
        }
        alarmsCursor = null
        alarmsObserver = null
    }

    override fun onEnable() {
        // Views are pushed before any listeners are attached, so the widget shows current content
        // even if no event arrives.
        updateRemoteViews()
        widgetModel.getMomentModel().onChange.addListener(momentListener)
        Host.getLocationManager().onLocationChange.addListener(locationListener)
        if (DeviceFeatures.listenScreenOn) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED)
        }
        // The query may return null. In that case the observer is still created but never
        // registered, and onDisable only closes a cursor that is not null.
        alarmsCursor = context.contentResolver.query(AlarmContract.Alarms.CONTENT_URI, null, null, null, null)
        val mainHandler = ThreadManager.instance.getMain().getHandler()
        // The observer runs on the main-thread handler and rebuilds the views whenever the alarm
        // provider reports a change.
        alarmsObserver = object : ContentObserver(mainHandler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                log(getLogTag(), "onAlarmsUpdated")
                doUpdateRemoteViews()
            }
        }
        if (alarmsCursor != null) {
            alarmsCursor!!.registerContentObserver(alarmsObserver)
        }
    }

    /**
     * Called when the location info was changed and we need to re-create remote views
     */
    private fun onLocationChange(event: LocationChangeEvent) {
        // The event applies when its id matches either the widget's location id or its resolved
        // id. The moment model is then updated, invalidated and applied in that order, before the
        // views are rebuilt.
        if (CommonUtil.idEquals(widgetModel.getLocation().getId(), event.locationId) || CommonUtil.idEquals(widgetModel.getLocation().getResolvedId(), event.locationId)) {
            val momentModel = widgetModel.getMomentModel()
            momentModel.location.update(event.data)
            momentModel.invalidate()
            momentModel.apply()
        }
        // Views are rebuilt on every location event, even one for an unrelated location.
        updateRemoteViews()
    }

    private fun requestUpdateAfterLoad() {
        doUpdateRemoteViews()
    }

    /**
     * Called when widget views were refreshed and new update is self requested
     */
    private fun requestUpdateAfterRefresh() {
        doUpdateRemoteViews()
    }

    /**
     * getRemoteViews rebuilds and replaces the builder list each time, so every update starts from
     * new builders.
     */
    override fun doUpdateRemoteViews() {
        if (LogFlags.verbose) {
            p(getLogTag(), "doUpdateRemoteViews(), id=" + getAppWidgetId())
        }
        val views = getRemoteViews()
        AppWidgetManager.getInstance(context).updateAppWidget(getAppWidgetId(), views)
    }


    /**
     * Called when moment model was changed
     */
    private fun onMomentModelChange(event: Event) {
        if (LogFlags.verbose) {
            p(getLogTag(), "onMomentModelChange()")
        }
        // Preview widgets do not react to moment changes.
        if (isPreview) {
            return
        }
        updateRemoteViews()
    }

    companion object {
        /**
         * Extra keys and the click marker shared by createIntent and onIntent; both sides must use
         * the same values for clicks to be routed back to the builders.
         */
        private const val EXTRA_TARGET_ID = "extra_target_id"
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_TARGET_ID_CLICK = 3
    }
}
