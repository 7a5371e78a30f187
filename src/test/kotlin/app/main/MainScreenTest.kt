/*
 * Checks the main screen's menus, back navigation, landscape imports, permission answers and
 * trackers under Robolectric. Popups are read from the latest popup window's ListView, whose items
 * carry ids. choose clicks an item at the position of its id and then idles. The main looper is
 * idled after each action so queued work has run before the assertions.
 */
package app.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.ui.ListItem
import com.google.firebase.appindexing.FirebaseUserActions
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import telemetry.Analytics
import tracking.EventTracker
import yo.activity.MainActivity
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.wallpaper.WallpaperSettingsActivityForApp
import java.io.File

class MainScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun mainFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment

    private fun openPopup(activity: MainActivity, viewId: Int): ListView {
        activity.findViewById<View>(viewId).performClick()
        idle()
        // The popup shown last is the one just opened, and its content is a ListView of ListItems.
        return shadowOf(app).latestPopupWindow.contentView as ListView
    }

    private fun ListView.ids() = (0 until adapter.count).map { (adapter.getItem(it) as ListItem).itemId }

    private fun ListView.choose(id: String) {
        performItemClick(null, ids().indexOf(id), 0)
        idle()
    }

    @Test
    fun overflowMenuListsItsItemsRadarPinsTheShortcutAndWallpaperOpensItsSettings() {
        val activity = launchMain().get()
        idle()
        val list = openPopup(activity, R.id.overflow_menu)
        // The ids are compared in order, including the empty one after radar.
        assertEquals(listOf("buy_unlimited", "settings", "weather", "landscape", "radar", "", "share", "wallpaper", "rate", "help"), list.ids())

        list.choose("radar")
        // Choosing radar pins a shortcut with the id radar, read back from the ShortcutManager.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        assertEquals(listOf("radar"), pinned.map { it.id })
        openPopup(activity, R.id.overflow_menu).choose("wallpaper")
        assertEquals(WallpaperSettingsActivityForApp::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun surprisesOpenTheirSubmenuAndTheChoiceGoesToTheLandscape() {
        val controller = launchMain()
        idle()
        val fragment = mainFragment(controller.get())
        // The fragment is handed the options menu's second item directly, which opens a popup
        // listing football and snow_globus.
        fragment.onOptionsItemSelected(shadowOf(controller.get()).optionsMenu.getItem(1))
        idle()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        assertEquals(listOf("football", "snow_globus"), list.ids())

        list.choose("football")
        // The choice ends up in the landscape view's surprises.
        assertEquals(listOf("football"), fragment.landscapeView.surprises)
    }

    @Test
    fun backReturnsThroughTheSelectedLocationsToHome() {
        val activity = launchMain().get()
        idle()
        val fragment = mainFragment(activity)
        // Two selections build a history. The first line of the view's text is the city and the
        // second the landscape id. Each back steps to the previous location and then to #home, and
        // a third back finishes the activity.
        fragment.selectLocation("5128581")
        fragment.selectLocation("524901")
        assertEquals("Moscow\ncom.yowindow.village", fragment.landscapeView.text.lines().take(2).joinToString("\n"))

        activity.onBackPressed()
        assertEquals("5128581", YoModel.locationManager.selectedId)
        assertEquals("New York\ncom.yowindow.village", fragment.landscapeView.text.lines().take(2).joinToString("\n"))
        activity.onBackPressed()
        assertEquals("#home", YoModel.locationManager.selectedId)
        assertFalse(activity.isFinishing)
        // with nothing left to go back to, back leaves the app
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun viewIntentImportsTheLandscapeForTheLocation() {
        val file = File(app.cacheDir, "meadow.ylw").apply { writeText("landscape") }
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, MainActivity::class.java)
        val activity = launch(MainActivity::class.java, intent).get()
        idle()

        // The imported landscape's id is a file uri ending in landscapes/meadow.ylw, not the cache
        // path the file came from, and it is bound to #home.
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId("#home")
        assertTrue(landscapeId, landscapeId.startsWith("file://") && landscapeId.endsWith("landscapes/meadow.ylw"))
        assertEquals("London\n$landscapeId", mainFragment(activity).landscapeView.text.toString())
        activity.finish()
    }

    @Test
    fun anImportThatFailsLeavesTheLandscape() {
        // A missing file makes the import fail, so #home keeps the landscape it started with.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(File(app.cacheDir, "missing.ylw")), app, MainActivity::class.java)
        launch(MainActivity::class.java, intent).get().finish()
        idle()
        assertEquals("com.yowindow.village", YoModel.landscapeManager.findLandscapeIdForLocationId("#home"))
    }

    @Test
    fun deniedLocationPermissionTurnsTheGeoLocationOff() {
        // A first launch and finish, then geo location is turned on in the options, so the second
        // launch asks for coarse location.
        launchMain().get().finish()
        YoModel.options.root["geoLocationEnabled"] = JsonPrimitive(true)
        val activity = launchMain().get()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())

        // Answering denied turns geo location off in the location manager.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(YoModel.locationManager.isGeoLocationEnabled())
    }

    @Test
    fun trackersReportTheReferrerAndIndexTheWeatherPage() {
        val events = ArrayList<String>()
        // A stub analytics records each event as its name followed by its params map, and ignores
        // screens and user properties.
        EventTracker.setAnalytics(object : Analytics {
            override fun trackEvent(name: String, params: Map<String, String>?) {
                events.add("$name $params")
            }

            override fun trackScreen(activity: android.app.Activity, screenId: String?) = Unit

            override fun setUserProperty(key: String, value: String?) = Unit
        })
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.google.android.googlequicksearchbox/https/www.google.com"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        assertEquals(listOf("external_link_visit {source=Google app}"), events)
        // The user-actions instance lists the actions started so far; the weather page is started
        // when the screen comes up.
        val actions = FirebaseUserActions.getInstance(app).started
        assertEquals(listOf("Weather"), actions.map { it.name })

        // opening the settings reports them
        openPopup(controller.get(), R.id.overflow_menu).choose("settings")
        // The settings report the current values of geo location, provider, landscape choice,
        // sound and alarm clock.
        assertTrue(events.containsAll(listOf("geo_location {value=false}", "current_provider {providerId=foreca}",
            "was_landscape_selected {value=false}", "sound_on {on=true}", "alarm_clock_enabled {enabled=false}")))

        controller.pause().stop()
        // Stopping the activity ends the indexing and empties the started list; restarting it
        // indexes the page again.
        assertEquals(emptyList<Any>(), actions)
        // back on screen, the same location is indexed again
        controller.restart()
        assertEquals(listOf("Weather"), actions.map { it.name })
        controller.stop().destroy()
    }
}
