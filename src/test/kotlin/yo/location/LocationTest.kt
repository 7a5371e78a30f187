/*
 * Runs the location search, the place properties screen and the television search through
 * Robolectric from the main screen, then checks what the main screen and YoModel end up showing.
 * The main activity's toolbar starts the search for result. The test launches that search itself,
 * types into its editor, lays out its result list to read row titles, clicks a row and hands the
 * search's result back to the main activity. The properties screen is reached from a row's menu
 * button, and its views are found by depth-first searches by type and text prefix.
 */
package yo.location

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import androidx.leanback.app.SearchSupportFragment
import yo.tv.LocationSearchResultTextView
import yo.tv.TvLocationSearchActivity
import org.robolectric.shadows.ShadowToast
import location.LocationInfos
import locationproperties.LocationPropertiesActivity
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.host.ui.options.LocationWeatherSettingsActivity
import yo.activity.MainActivity
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.search.LocationSearchActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.location.ui.mp.search.view.LocationSearchView

class LocationTest : AppTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The main screen's toolbar opens the search, as the app does.
     */
    private fun openSearch(main: MainActivity): LocationSearchActivity {
        // Clicking the toolbar only queues the search as started for result.
        // nextStartedActivityForResult takes that request off the queue, so later calls no longer
        // see it.
        main.findViewById<View>(R.id.toolbar).performClick()
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LocationSearchActivity::class.java.name, intent.component!!.className)
        return launch(LocationSearchActivity::class.java, intent).get().also { idle() }
    }

    private fun searchView(activity: Activity) = activity.findViewById<LocationSearchView>(R.id.search_view)

    private fun type(activity: Activity, text: String) {
        // The editor is child 1 of the first child of LocationSearchView. Setting its text and
        // idling lets the search run.
        val editor = (searchView(activity).getChildAt(0) as ViewGroup).getChildAt(1) as EditText
        editor.setText(text)
        idle()
    }

    private fun rows(activity: Activity): List<View> {
        // The result list is the search view's last child. It is measured at exactly 1000 px wide
        // and at most 2000 px high, then laid out so its rows exist; only the rows created by that
        // layout are returned.
        val list = searchView(activity).getChildAt(searchView(activity).childCount - 1) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each row's title is the text of its first child.
     */
    private fun titles(activity: Activity) = rows(activity).map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }

    /**
     * Clicks the title of the first row whose text equals title; the search must then finish. Its
     * result code and intent are handed to main, and when no request is pending, as after
     * openSearch has taken it, a new intent for LocationSearchActivity is passed as the request.
     */
    private fun pick(main: MainActivity, search: Activity, title: String) {
        (rows(search).first { ((it as ViewGroup).getChildAt(0) as TextView).text == title } as ViewGroup).getChildAt(0).performClick()
        idle()
        assertTrue(search.isFinishing)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult?.intent ?: Intent(main, LocationSearchActivity::class.java),
            shadowOf(search).resultCode, shadowOf(search).resultIntent)
        idle()
    }

    @Test
    fun aPlaceFoundAndPickedIsShownByTheMainScreen() {
        val main = launchMain().get()
        idle()
        val search = openSearch(main)
        type(search, "new")
        // Typing new lists three places, in this order.
        assertEquals(listOf("New York, US", "Newcastle upon Tyne, GB", "Newark, US"), titles(search))

        pick(main, search, "Newark, US")
        // Picking Newark, US makes that place the selected location and titles the main screen
        // with its name alone, without the country.
        assertEquals("5101798", YoModel.locationManager.findSelectedLocationId())
        assertEquals("Newark", main.title)
    }

    /**
     * The message view is the search view's child 3.
     */
    private fun message(activity: Activity) = searchView(activity).getChildAt(3) as TextView

    @Test
    fun anEmptyQueryListsThePlacesLatestFirstAndNoMatchSaysNothingFound() {
        val main = launchMain().get()
        idle()
        val first = openSearch(main)
        type(first, "new")
        pick(main, first, "Newark, US")

        val search = openSearch(main)
        // With an empty query, the recent places are listed latest first: the place just picked,
        // then London.
        assertEquals(listOf("Newark, US", "London, GB"), titles(search))
        // zzz matches nothing, so there are no rows and the message shows. Clearing the text
        // brings the recent list back and hides the message.
        type(search, "zzz")
        assertEquals(emptyList<String>(), titles(search))
        assertEquals(View.VISIBLE, message(search).visibility)
        type(search, "")
        assertEquals(listOf("Newark, US", "London, GB"), titles(search))
        assertEquals(View.GONE, message(search).visibility)
    }

    @Test
    fun aDeletedPlaceComesBackWithUndo() {
        val main = launchMain().get()
        idle()
        // Two recent places are set before the search opens, London first. Row 1's button opens a
        // popup whose item 1 removes that place from the list and from recentIds; the snackbar's
        // action brings both back in the old order.
        YoModel.locationManager.recentIds = listOf("2643743", "5128581")
        val search = openSearch(main)
        ((rows(search)[1] as ViewGroup).getChildAt(1) as Button).performClick()
        idle()
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, 1, 0)
        idle()
        assertEquals(listOf("London, GB"), titles(search))
        assertEquals(listOf("2643743"), YoModel.locationManager.recentIds)

        search.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertEquals(listOf("London, GB", "New York, US"), titles(search))
        assertEquals(listOf("2643743", "5128581"), YoModel.locationManager.recentIds)
    }

    private fun openProperties(main: MainActivity, title: String): LocationPropertiesActivity {
        // Sets two recent places so that both rows exist. A row's button opens a popup whose item
        // 0 starts LocationPropertiesActivity for result, which is then launched by hand.
        YoModel.locationManager.recentIds = listOf("2643743", "5128581")
        val search = openSearch(main)
        ((rows(search).first { ((it as ViewGroup).getChildAt(0) as TextView).text == title } as ViewGroup).getChildAt(1) as Button).performClick()
        idle()
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, 0, 0)
        idle()
        return launch(LocationPropertiesActivity::class.java, shadowOf(search).nextStartedActivityForResult.intent).get().also { idle() }
    }

    /**
     * Works like findOrNull but throws IllegalStateException naming the type and the text when
     * nothing matches.
     */
    private fun <T : View> find(root: View, type: Class<T>, text: String? = null): T =
        checkNotNull(findOrNull(root, type, text)) { "No ${type.simpleName} $text" }

    /**
     * Searches depth-first with children in index order, so the first match in the tree wins. A
     * given text is matched as a prefix of the view's text. Without text, the first view of the
     * type wins, which is how the name header is read as the first TextView.
     */
    private fun <T : View> findOrNull(root: View, type: Class<T>, text: String?): T? {
        if (type.isInstance(root) && (text == null || (root as TextView).text.startsWith(text))) return type.cast(root)
        if (root !is ViewGroup) return null
        return (0 until root.childCount).firstNotNullOfOrNull { findOrNull(root.getChildAt(it), type, text) }
    }

    /**
     * Clicks the first TextView whose text starts with the given text. Buttons and Switches are
     * included, since both extend TextView.
     */
    private fun click(activity: Activity, text: String) {
        find(activity.window.decorView, TextView::class.java, text).performClick()
        idle()
    }

    /**
     * Rename opens a dialog: the new name goes into its first EditText and the positive button
     * confirms it.
     */
    private fun rename(activity: Activity, name: String) {
        click(activity, "Rename")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, EditText::class.java).setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Back must finish the activity. Its result intent carries the change flags that the tests
     * read.
     */
    private fun back(activity: Activity): Intent {
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun thePropertiesRenameThePlaceAndSetItsSeasonLandscapeAndWeather() {
        val main = launchMain().get()
        idle()
        val properties = openProperties(main, "New York, US")
        val root = properties.window.decorView
        // The first TextView in the tree holds the place name.
        assertEquals("New York", find(root, TextView::class.java).text)
        rename(properties, "Big Apple")
        assertEquals("Big Apple", find(root, TextView::class.java).text)

        // Season opens a list; item 1 is shown as Summer on the button and stored as the season id
        // summer.
        click(properties, "Season")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        idle()
        assertEquals("Summer", find(root, Button::class.java, "Summer").text)
        // Landscape and Current weather each start their own screen for result, and the weather
        // screen takes the new name as its title.
        click(properties, "Landscape")
        assertEquals(LandscapeOrganizerActivity::class.java.name, shadowOf(properties).nextStartedActivityForResult.intent.component!!.className)
        click(properties, "Current weather")
        val weather = shadowOf(properties).nextStartedActivityForResult.intent
        assertEquals(LocationWeatherSettingsActivity::class.java.name, weather.component!!.className)
        assertEquals("Big Apple", launch(LocationWeatherSettingsActivity::class.java, weather).get().title)

        // On back, nameChanged is true, and the new name and season are kept in LocationInfos for
        // this place.
        assertTrue(back(properties).getBooleanExtra("nameChanged", false))
        assertEquals("Big Apple", LocationInfos.get("5128581").name)
        assertEquals("summer", LocationInfos.get("5128581").seasonId)
    }

    @Test
    fun anEmptyNameIsTakenAsARename() {
        val main = launchMain().get()
        idle()
        val properties = openProperties(main, "New York, US")
        // An empty name still counts as a change and is stored as the empty string.
        rename(properties, "")
        assertTrue(back(properties).getBooleanExtra("nameChanged", false))
        assertEquals("", LocationInfos.get("5128581").name)
    }

    @Test
    fun makeHomeChangesTheHomeThatTheMainScreenShows() {
        val main = launchMain().get()
        idle()
        val properties = openProperties(main, "New York, US")
        // Make home reports changed and makes this place home, so the main screen shows its name.
        click(properties, "Make home")
        assertTrue(back(properties).getBooleanExtra("changed", false))
        assertEquals("5128581", LocationInfos.getHomeId())
        assertEquals("New York", main.title)
    }

    @Test
    fun theCurrentLocationNeedsThePermission() {
        val main = launchMain().get()
        idle()
        val properties = openProperties(main, "London, GB")
        val root = properties.window.decorView
        // For the home place, the header reads Home.
        assertEquals("Home", find(root, TextView::class.java).text)
        val toggle = find(root, Switch::class.java, "Current Location")
        toggle.performClick()
        idle()
        val fragment = properties.supportFragmentManager.fragments.single()
        // Turning the toggle on requests only ACCESS_COARSE_LOCATION. A denial turns the toggle
        // back off, and geolocation stays off.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(properties).lastRequestedPermission.requestedPermissions.single())
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(toggle.isChecked)
        assertFalse(YoModel.locationManager.isGeoLocationEnabled())

        // With a last known network fix in Paris and the permission granted, the toggle switches
        // geolocation on. It also renames the header, shows a toast naming the place and retitles
        // the main screen.
        val paris = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.86; longitude = 2.34 }
        shadowOf(properties.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The home settings get a season so that the later check can show the resolved place does
        // not inherit it.
        YoModel.locationManager.homeSettings.seasonId = "summer"
        toggle.performClick()
        idle()
        assertTrue(YoModel.locationManager.isGeoLocationEnabled())
        assertEquals("Current Location", find(root, TextView::class.java).text)
        assertEquals("Current Location: Paris, FR", ShadowToast.getTextOfLatestToast())
        assertEquals("Paris", main.title)

        // turned off, the place keeps its own season, not the current location's
        toggle.performClick()
        idle()
        back(properties)
        assertEquals(null, LocationInfos.get("2988507").seasonId)
        // Resets the home season so that later tests see none.
        YoModel.locationManager.homeSettings.seasonId = null
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheResultsAreLeanbackRowsAndAPickSwitchesTheMainScreen() {
        val main = launchMain().get()
        idle()
        // In the television configuration, the toolbar's request is launched as
        // TvLocationSearchActivity, whose only fragment is a leanback SearchSupportFragment.
        main.findViewById<View>(R.id.toolbar).performClick()
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val search = launch(TvLocationSearchActivity::class.java, intent).get()
        idle()
        val fragment = search.supportFragmentManager.fragments.single() as SearchSupportFragment
        // The query sa is set without being submitted. Its results appear as
        // LocationSearchResultTextView labels, which are collected depth-first.
        fragment.setSearchQuery("sa", false)
        idle()
        val labels = ArrayList<LocationSearchResultTextView>()
        fun collect(view: View) {
            if (view is LocationSearchResultTextView) labels.add(view)
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(search.window.decorView)
        assertEquals(listOf("Saint Petersburg, RU", "San Francisco, US"), labels.map { it.text.toString() })

        (labels[1].parent as View).requestFocus()
        // Focusing the second label's parent and letting 500 ms pass lets its scale reach 1.2,
        // within 0.01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1.2f, labels[1].scaleX, 0.01f)
        (labels[1].parent as View).performClick()
        idle()
        // Clicking the label finishes the search, and handing its result to main switches the
        // title to San Francisco.
        assertTrue(search.isFinishing)
        shadowOf(main).receiveResult(intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        idle()
        assertEquals("San Francisco", main.title)
    }
}
