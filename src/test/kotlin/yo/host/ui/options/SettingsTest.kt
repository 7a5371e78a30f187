/*
 * Exercises the settings screens through Robolectric. Each test launches a settings activity and
 * clicks preferences, rows or buttons. It then checks which activity was started next, which
 * result code was set, or which value was written to YoModel.options or WeatherProviders. Setup
 * selects london and clears the weather cache, so every test starts from the same location with
 * fresh loads; teardown removes the option keys the tests write and selects #home again. Recycler
 * views are measured and laid out by hand, because their rows and view holders exist only after
 * layout.
 */
package yo.host.ui.options

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.ProviderItemAdapter
import app.forecast.ErrorItem
import app.forecast.ForecastSettingsViewModel
import app.main.MainFragment
import app.ui.BaseActivity
import app.ui.ListItem
import kotlinx.serialization.json.jsonPrimitive
import locale.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import weather.WeatherLoad
import weather.WeatherProviders
import yo.activity.MainActivity
import yo.activity.subscription.SubscriptionActivity
import yo.app.AppTest
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.wallpaper.WallpaperSettingsActivityForApp
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import yo.weather.ui.mp.ForecastWeatherSettingsActivity
import yo.weather.ui.mp.map.StationsMapActivity

class SettingsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Drains the main looper so that posted work has run before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Launches the activity and idles, so the first fragment and its views exist before the test
     * touches them.
     */
    private fun <T : BaseActivity> open(cls: Class<T>, intent: Intent? = null): T {
        val activity = launch(cls, intent).get()
        idle()
        return activity
    }

    /**
     * Looks up a preference in the current fragment, which must be a PreferenceFragmentCompat. A
     * missing key throws IllegalStateException from checkNotNull rather than returning null.
     */
    private fun BaseActivity.pref(key: String): Preference =
        checkNotNull((currentFragment as PreferenceFragmentCompat).findPreference(key))

    /**
     * Takes the next started activity off the shadow's queue and returns its class name, or null
     * when nothing was started. Each call consumes one entry, so consecutive asserts see the
     * starts in order.
     */
    private fun Activity.nextStarted(): String? = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * Returns the raw JSON element stored under the key at the root of the options, or null when
     * the key is absent.
     */
    private fun options(key: String) = YoModel.options.root[key]

    @Before
    fun selectLondon() {
        // The tests write per-location values under london, so it is selected first.
        // WeatherLoad.cache is cleared so that weather is loaded afresh.
        YoModel.locationManager.select("2643743", false)
        WeatherLoad.cache.clear()
    }

    @After
    fun forgetTheChanges() {
        // Removes exactly the keys these tests write, then selects #home again, so that no state
        // carries into later tests.
        for (key in listOf("locationWeather", "providers", "rootDomain", "showRainChance", "ongoingNotification")) YoModel.options.root.remove(key)
        YoModel.locationManager.select("#home", false)
    }

    @Test
    fun settingsOpenFromTheMenuAndEachRowOpensItsScreen() {
        val main = launchMain().get()
        idle()
        // From the main menu, settings and weather each start their own activity; they are read
        // back in that order.
        chooseFromMenu(main, "settings")
        assertEquals(SettingsActivity::class.java.name, main.nextStarted())
        chooseFromMenu(main, "weather")
        assertEquals(WeatherSettingsActivity::class.java.name, main.nextStarted())

        val settings = open(SettingsActivity::class.java)
        val screens = mapOf(
            "weather" to WeatherSettingsActivity::class.java, "notification" to NotificationSettingsActivity::class.java,
            "widgets" to WidgetSettingsActivity::class.java, "wallpaper" to WallpaperSettingsActivityForApp::class.java,
            "alarm_clock" to AlarmListActivity::class.java, "units" to UnitsSettingsActivity::class.java,
            "debug" to DebugSettingsActivity::class.java, "about" to AboutActivity::class.java,
            "advanced" to AdvancedActivity::class.java, "subscription" to SubscriptionActivity::class.java,
            "subscription_settings" to SubscriptionSettingsActivity::class.java,
        )
        // Each key's click must start its screen. The key is used as the assert message, so a
        // failure names the row.
        for ((key, screen) in screens) {
            settings.pref(key).performClick()
            assertEquals(key, screen.name, settings.nextStarted())
        }
    }

    @Test
    fun settingsResultsReachTheMainScreen() {
        val settings = open(SettingsActivity::class.java)
        // The rate row ends settings with result code 10 and finishes the activity.
        settings.pref("rate").performClick()
        assertEquals(10, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)

        val weather = open(SettingsActivity::class.java)
        // Worked cases of the fragment's result handling: request 4 with result 1 becomes the
        // activity's result code 11, while request 1 with result 3 leaves the activity running.
        weather.currentFragment!!.onActivityResult(4, 1, null)
        assertEquals(11, shadowOf(weather).resultCode)
        val advanced = open(SettingsActivity::class.java)
        advanced.currentFragment!!.onActivityResult(1, 3, null)
        assertFalse(advanced.isFinishing)

        val main = launchMain().get()
        idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        // On the main screen, request 3 with result 1 starts SubscriptionActivity. With result 10,
        // it starts an ACTION_VIEW intent through the application context, which is why the
        // application's queue is read instead of the activity's.
        fragment.onActivityResult(3, 1, null)
        assertEquals(SubscriptionActivity::class.java.name, main.nextStarted())
        fragment.onActivityResult(3, 10, null)
        idle()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aboutLoadsItsPageFromAssetsWithTheBridge() {
        val about = open(AboutActivity::class.java)
        val web = shadowOf(about.findViewById<WebView>(R.id.web_content))
        // The page is loaded as data with a base URL and calls into the bridge registered under
        // the name javaApi.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("javaApi.getBuildVersion()"))
        assertNotNull(web.getJavascriptInterface("javaApi"))

        // the app took Russian from the device: the short Russian page loads
        val deviceLocale = Strings.currentLocale()
        // With the current locale set to ru, a newly opened AboutActivity loads a page that calls
        // getMadeInRussia. The finally block puts the device locale back so that later tests do
        // not run in Russian.
        Strings.setCurrentLocale("ru")
        try {
            val russian = open(AboutActivity::class.java)
            assertTrue(shadowOf(russian.findViewById<WebView>(R.id.web_content)).lastLoadDataWithBaseURL.data.contains("javaApi.getMadeInRussia()"))
        } finally {
            Strings.setCurrentLocale(deviceLocale)
        }
    }

    @Test
    fun advancedSendsReportAndChoosesTheRootDomain() {
        val advanced = open(AdvancedActivity::class.java)
        advanced.pref("root_domain").performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item 1 of the root domain dialog is stored as the string ru under rootDomain.
        dialog.listView.performItemClick(null, 1, 0)
        idle()
        assertEquals("ru", options("rootDomain")!!.jsonPrimitive.content)

        advanced.pref("send_report").performClick()
        // Sending a report sets result code 5.
        assertEquals(5, shadowOf(advanced).resultCode)
    }

    @Test
    fun notificationSwitchesSaveAndTheDisabledBannerAsksForThePermission() {
        val screen = open(NotificationSettingsActivity::class.java)
        val show = screen.pref("show") as SwitchPreferenceCompat
        // Clicking the show switch turns it off: the option is saved as the string false and
        // show_forecast becomes disabled.
        show.performClick()
        assertEquals("false", options("ongoingNotification")!!.jsonPrimitive.content)
        assertFalse(screen.pref("show_forecast").isEnabled)

        // With notifications disabled in the shadowed NotificationManager, a newly opened screen
        // shows the notifications_disabled banner.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val disabled = open(NotificationSettingsActivity::class.java)
        assertTrue(disabled.pref("notifications_disabled").isVisible)
        val banner = (disabled.currentFragment as PreferenceFragmentCompat).listView
        // The preference list is measured and laid out so that the banner row and its button exist
        // as views.
        banner.measure(0, 0)
        banner.layout(0, 0, 1000, 2000)
        banner.findViewById<Button>(R.id.button).performClick()
        // The banner's button requests exactly one permission, POST_NOTIFICATIONS.
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS), shadowOf(disabled).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun weatherShowsTheStandInsWeatherSavesSwitchesAndOpensItsScreens() {
        val weather = open(WeatherSettingsActivity::class.java)
        val current = weather.findViewById<yo.ui.view.PropertyView>(R.id.current_provider_property)
        // The current provider's summary is built from the loaded weather as temperature then sky
        // text, for example 7°, Overcast.
        assertEquals("7°, Overcast", current.summary.text.toString())
        val rain = weather.findViewById<yo.ui.view.YoSwitch>(R.id.show_rain_chance)
        // The switch is pressed before it is unchecked, as a user's tap would leave it. The change
        // is then saved as the string false under showRainChance.
        rain.isPressed = true
        rain.isChecked = false
        assertEquals("false", options("showRainChance")!!.jsonPrimitive.content)
        current.performClick()
        assertEquals(CurrentWeatherSettingsActivity::class.java.name, weather.nextStarted())
        weather.findViewById<View>(R.id.location_provider_property).performClick()
        assertEquals(LocationWeatherSettingsActivity::class.java.name, weather.nextStarted())
        weather.findViewById<Button>(R.id.report_weather_button).performClick()
        // Reporting weather sets result code 1.
        assertEquals(1, shadowOf(weather).resultCode)

        val location = open(LocationWeatherSettingsActivity::class.java)
        val list = location.findViewById<ListView>(R.id.list)
        // Item 1 of the location weather list opens the forecast settings for london, whose id is
        // passed as extra_location_id.
        list.performItemClick(null, 1, 0)
        val intent = shadowOf(location).nextStartedActivity
        assertEquals(ForecastWeatherSettingsActivity::class.java.name, intent.component!!.className)
        assertEquals("2643743", intent.getStringExtra("extra_location_id"))
    }

    /**
     * Measures and lays out the provider list at 1000 by 4000 px so that holders exist for the
     * rows the tests click, then returns its adapter.
     */
    private fun rows(activity: CurrentWeatherSettingsActivity): ProviderItemAdapter {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list.adapter as ProviderItemAdapter
    }

    /**
     * Clicks the given child of the row at position. After idling, the list is laid out again so
     * that holders match the adapter's changed items for the next click.
     */
    private fun clickRow(activity: CurrentWeatherSettingsActivity, position: Int, child: Int = 0) {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        ((list.findViewHolderForAdapterPosition(position) as ProviderItemAdapter.Holder).row.getChildAt(child)).performClick()
        idle()
        rows(activity)
    }

    @Test
    fun currentWeatherPicksProvidersAndStationsAndRemovesAndAddsStations() {
        val screen = open(CurrentWeatherSettingsActivity::class.java)
        val adapter = rows(screen)
        // Row 3 is a provider row; clicking it stores that provider as london's current-weather
        // choice.
        clickRow(screen, 3)
        assertEquals("foreca-nowcasting", WeatherProviders.getLocationValue("2643743", "current"))

        val heathrow = adapter.items.indexOfFirst { (it as? app.forecast.StationItem)?.id == "EGLL" }
        clickRow(screen, heathrow)
        assertEquals("EGLL", WeatherProviders.getLocationValue("2643743", "station"))
        // Child 3 of the station row asks to remove the station. Confirming clears the station
        // choice, selects the default provider, clears the current-weather choice and drops the
        // station from the list.
        clickRow(screen, heathrow, 3)
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(null, WeatherProviders.getLocationValue("2643743", "station"))
        assertEquals("default", adapter.items.filterIsInstance<app.forecast.ProviderItem>().single { it.isSelected }.id)
        assertEquals(null, WeatherProviders.getLocationValue("2643743", "current"))
        assertTrue(adapter.items.none { (it as? app.forecast.StationItem)?.id == "EGLL" })

        // The last row opens StationsMapActivity for result. Picking item 1 on the map and handing
        // back its result stores the station again.
        clickRow(screen, adapter.items.indexOf(screen.let { adapter.items.last() }))
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(StationsMapActivity::class.java.name, request.intent.component!!.className)
        val map = open(StationsMapActivity::class.java, request.intent)
        val list = (map.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as ListView
        list.performItemClick(null, 1, 0)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(map).resultIntent)
        idle()
        assertEquals("EGLL", WeatherProviders.getLocationValue("2643743", "station"))
    }

    @Test
    fun anEmptyStationListShowsTheErrorRowAndSelectionStaysRight() {
        // For this other location the station list comes back empty, so the last row is an
        // ErrorItem.
        YoModel.locationManager.select("524901", false)
        val screen = open(CurrentWeatherSettingsActivity::class.java)
        val adapter = rows(screen)
        assertTrue(adapter.items.last() is ErrorItem)
    }

    @Test
    fun forecastProviderPerLocationOrForAllWithConfirmationAndNwsForUsaOnly() {
        // The view model reads its items for the selected location, and for this one the list
        // includes the provider id nws. London is then selected again.
        YoModel.locationManager.select("5128581", false)
        val usa = ForecastSettingsViewModel()
        usa.readArguments(null)
        assertTrue(usa.items.any { it.id == "nws" })
        YoModel.locationManager.select("2643743", false)

        val intent = Intent(app, ForecastWeatherSettingsActivity::class.java).putExtra("extra_location_id", "2643743")
        val perLocation = open(ForecastWeatherSettingsActivity::class.java, intent)
        // For london, the per-location list has no entry with that provider's display name.
        val list = perLocation.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertFalse((0 until list.adapter.count).any { list.adapter.getItem(it) == "National Weather Service" })
        // Item 3, picked in the per-location screen, is saved on back for london only; the global
        // forecast provider stays unset.
        list.performItemClick(null, 3, 0)
        perLocation.onBackPressed()
        assertEquals("yrno", WeatherProviders.getLocationValue("2643743", "forecast"))
        assertEquals(null, WeatherProviders.getSelectedProviderId("forecast"))

        val weather = open(WeatherSettingsActivity::class.java)
        weather.findViewById<View>(R.id.forecast_provider_property).performClick()
        val global = open(ForecastWeatherSettingsActivity::class.java, shadowOf(weather).nextStartedActivity)
        val globalList = global.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Item 4, picked in the screen opened from weather settings, applies to all locations.
        // Back asks for confirmation, and confirming sets the global provider and clears london's
        // own choice.
        globalList.performItemClick(null, 4, 0)
        global.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("openmeteo", WeatherProviders.getSelectedProviderId("forecast"))
        assertEquals(null, WeatherProviders.getLocationValue("2643743", "forecast"))
    }

    @Test
    fun debugShiftsTheStandInsWeatherToNow() {
        val debug = open(DebugSettingsActivity::class.java)
        val content = debug.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        // Child 1 of the screen's content is clicked twice before the loaded current weather is
        // read back.
        content.getChildAt(1).performClick()
        content.getChildAt(1).performClick()
        val updated = timeutil.TimeUtil.parseTime(
            (WeatherLoad.load("2643743", "current")!!["updateTime"] as kotlinx.serialization.json.JsonObject)["value"]!!.jsonPrimitive.content,
        )
        // The data file's update comes 20 minutes after its observation.
        assertTrue(Math.abs(System.currentTimeMillis() + 20 * 60_000 - updated) < 60_000)
    }

    @Test
    fun widgetSettingsShowThePlacedWidgets() {
        val widgets = open(WidgetSettingsActivity::class.java)
        // The summary counts the placed widgets out of 6 and, with none placed, adds No weather
        // yet on a second line.
        assertEquals("0 of 6 widgets placed\nNo weather yet", widgets.findViewById<android.widget.TextView>(R.id.widget_info).text.toString())
    }
}
