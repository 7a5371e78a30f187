/*
 * Drives the app's background parts under Robolectric: the ongoing notification, the forecast and
 * clock home-screen widgets, the live wallpaper engine, the retry alarm and its foreground
 * service, the rain and temperature-leap notifications, and the scheduled weather work. Each test
 * creates its part directly or through a shadow manager. It then idles the main looper so posted
 * work runs, and reads back what Android would show. Notification ids 1, 2 and 3 keep the ongoing,
 * rain and temperature-leap notifications apart.
 */
package background

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import ki.NotificationSettings
import kotlinx.serialization.json.JsonPrimitive
import app.services.Host
import leap.TemperatureLeapNotificationController
import yo.notification.rain.RainNotificationController
import org.robolectric.shadows.ShadowAlarmManager
import syncserver.SyncServer
import yo.host.service.OngoingNotificationService
import yo.host.service.OngoingNotificationServiceReceiver
import yo.lib.mp.model.YoModel
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.provider.AlarmClock
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import yo.wallpaper.Wallpaper
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.AppTest
import yo.app.R
import yo.host.ui.options.NotificationSettingsActivity
import yo.widget.forecast.ForecastWidgetProvider
import yo.widget.clock.ClockWidgetConfigurationActivity
import yo.widget.clock.ClockWidgetProvider
import yo.widget.clock.SmallClockWidgetProvider
import yo.activity.MainActivity
import yo.host.ui.alarm.AlarmListActivity

class BackgroundTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads notification id 1, the ongoing one, which is null while none is posted.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)

    @Test
    fun theOngoingNotificationShowsTheWeatherWhileTheAppIsHiddenAndGoesWhenSwitchedOff() {
        val main = launchMain()
        idle()
        assertNull(notification())
        // Pausing and stopping the main screen puts the app in the background, and the
        // notification is expected only from then on.
        main.pause().stop()
        idle()
        assertEquals("7° Overcast", notification().extras.getString("android.title"))
        assertEquals("London", notification().extras.getString("android.text"))

        val settings = launch(NotificationSettingsActivity::class.java, null).get()
        idle()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // Clicking the switch keyed "show" turns it off, which has to withdraw the notification.
        checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show")).performClick()
        idle()
        assertNull(notification())
    }

    @Test
    fun aForecastWidgetShowsTheHomeForecastAndHidesTheCellsWithNoDay() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget binds a new widget id and asks the provider to fill its layout; idling lets
        // any posted update finish before the views are read.
        val id = manager.createWidget(ForecastWidgetProvider::class.java, R.layout.forecast_widget)
        idle()
        val view = manager.getViewFor(id)
        assertEquals("London", view.findViewById<TextView>(R.id.location_name).text)
        val row = view.findViewById<ViewGroup>(R.id.forecast_row1)
        val temperatures = (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.day_temperature).text.toString() }
        // The first row holds four cells, but only two get a temperature; the other two are left
        // with empty text.
        assertEquals(listOf("8°", "5°", "", ""), temperatures)
    }

    @Test
    fun aClockWidgetShowsTheHomeWeatherAndItsClicksOpenTheAppTheAlarmsAndTheConfiguration() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(ClockWidgetProvider::class.java, R.layout.clock_widget)
        idle()
        val view = manager.getViewFor(id)
        assertEquals("London", view.findViewById<TextView>(R.id.location_name).text)
        assertEquals("7°", view.findViewById<TextView>(R.id.temperature).text)
        view.findViewById<View>(R.id.root).performClick()
        // nextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the click just before it.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.time).performClick()
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).nextStartedActivity.action)
        view.findViewById<View>(R.id.configuration).performClick()
        val configuration = shadowOf(app).nextStartedActivity
        assertEquals(ClockWidgetConfigurationActivity::class.java.name, configuration.component!!.className)
        // -1 is only the fallback, so a missing widget id extra fails here.
        assertEquals(id, configuration.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun theSmallClocksAlarmsClickComesBackThroughTheProviderAndOpensTheAlarmList() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(SmallClockWidgetProvider::class.java, R.layout.clock_widget)
        idle()
        // This click goes back through the provider first, so the looper is idled before the
        // started activity is read.
        manager.getViewFor(id).findViewById<View>(R.id.alarm).performClick()
        idle()
        assertEquals(AlarmListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theWallpaperEnginePreloadsTheHomeLandscapeOnceTheHostAndTheSurfaceAreThere() {
        val service = Robolectric.buildService(Wallpaper::class.java).create().get()
        val engine = service.onCreateEngine() as Wallpaper.Engine
        val holder = SurfaceView(app).holder
        engine.onCreate(holder)
        idle()
        // After onCreate alone the engine has not preloaded; the surface has to exist as well.
        assertFalse(engine.isPreloaded)
        engine.onSurfaceCreated(holder)
        idle()
        assertTrue(engine.isPreloaded)
        assertEquals("com.yowindow.village", engine.preloadTask.landscape!!.id)
        // The sky controller has to be bound to the location id the test expects.
        assertEquals("2643743", engine.view.stage.landscapeView.skyController!!.locationId)
    }

    /**
     * Reads any notification by id; the test below uses 2 for rain and 3 for the temperature leap.
     */
    private fun notification(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    @Test
    fun theRetryAlarmStartsTheForegroundServiceWhichShowsTheWeather() {
        launchMain().pause().stop()
        idle()
        // The retry alarm is scheduled with background and coarse location granted and exact
        // alarms allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        OngoingNotificationServiceReceiver.scheduleAlarm(app)
        // Sends the scheduled alarm's PendingIntent at once instead of moving the clock forward.
        shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        idle()
        assertEquals(OngoingNotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Robolectric only records the started service, so the test builds it itself and runs
        // onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(OngoingNotificationService::class.java).create().startCommand(0, 1).get()
        assertEquals("7° Overcast", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
    }

    @Test
    fun rainAndTemperatureLeapsAreToldFromTheHomeForecastWhileTheirSwitchesAreOn() {
        RainNotificationController(app).start()
        assertEquals("Rain is coming", notification(2).extras.getString("android.title"))
        TemperatureLeapNotificationController(app).start()
        // Before the home id is changed, the leap controller posts nothing.
        assertNull(notification(3))

        // Setting homeId in the options picks another home, for which the leap notification reads
        // -2° → -10°.
        YoModel.options.root["homeId"] = JsonPrimitive("524901")
        TemperatureLeapNotificationController(app).start()
        assertEquals("-2° → -10°", notification(3).extras.getString("android.text"))
        // Cancelling everything first means the null check below passes only if the disabled
        // controller posts nothing new.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        NotificationSettings.temperatureLeap.isEnabled = false
        TemperatureLeapNotificationController(app).start()
        assertNull(notification(3))
    }

    @Test
    fun theWeatherReloadIsScheduledAndTheSyncServerKeepsTheOptions() {
        launchMain()
        idle()
        Host.weatherDownloadWorksController.schedule()
        // The weather work is looked up by its unique work name, and exactly one enqueued entry is
        // expected.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("rain_weather_update").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
        // Changing the recent locations has to reach the sync server, whose last received message
        // carries them as a JSON list.
        YoModel.locationManager.recentIds = listOf("524901")
        assertTrue(SyncServer.received.last().contains("\"recentLocations\":[\"524901\"]"))
    }
}
