/*
 * Drives the landscape organizer through Robolectric, both as its own activity opened for the
 * london location and as a panel inside the main screen, and checks which landscape id the
 * landscape manager ends up holding for that location. Views are found by their visible text with
 * a depth-first search and clicked through their parent view. The main looper is drained after
 * each step so that posted work has run before anything is asserted. Results of activities started
 * for result are handed back by hand with receiveResult, and a ContentProvider registered partway
 * through a test plays the storage folder that the user grants.
 */
package yo.host.ui.landscape

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.MatrixCursor
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.main.MainFragment
import app.ui.ListItem
import jb.ListUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tj.CategoryViewItem
import tj.ItemScrollState
import yo.activity.MainActivity
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * Every test in this class runs with a screen configuration 600dp wide and 1600dp tall.
 */
@Config(qualifiers = "w600dp-h1600dp")
class LandscapeOrganizerTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the location id whose landscape every organizer test changes and then reads back
     * through findLandscapeIdForLocationId.
     */
    private val london = "2643743"

    /**
     * Runs every task queued on the main looper; without it, clicks and results that post their
     * work would not have taken effect when the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first TextView whose whole text equals the given string, with
     * children visited in index order. It returns null when nothing matches, so callers can also
     * check that a label is absent.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Clicks the parent of the labelled TextView rather than the label itself. checkNotNull throws
     * IllegalStateException, with the missing text as the message, when no view shows that text.
     */
    private fun tap(activity: Activity, text: String) {
        (checkNotNull(find(activity.window.decorView, text)) { text }.parent as View).performClick()
        idle()
    }

    /**
     * Starts the organizer for london through the locationId extra, then idles so that its list is
     * drawn before a test looks for labels.
     */
    private fun open(): LandscapeOrganizerActivity {
        val intent = Intent(app, LandscapeOrganizerActivity::class.java).putExtra("locationId", london)
        val activity = launch(LandscapeOrganizerActivity::class.java, intent).get()
        idle()
        return activity
    }

    @Test
    fun aLandscapePickedBecomesTheLocationsAndTheOrganizerEndsWithOk() {
        // Station being present shows the list was filled before the tap. Picking Ocean stores
        // that landscape for london, and the organizer finishes with RESULT_OK and a result intent
        // whose resultCode extra is 10.
        val activity = open()
        assertTrue(find(activity.window.decorView, "Station") != null)
        tap(activity, "Ocean")
        assertEquals("com.yowindow.ocean", YoModel.landscapeManager.findLandscapeIdForLocationId(london))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(10, shadowOf(activity).resultIntent.getIntExtra("resultCode", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOutsideEditModeCancelsAndInsideLeavesEditMode() {
        val activity = open()
        val fragment = activity.currentFragment as LandscapeOrganizerFragment
        tap(activity, "My landscapes")
        // Entering edit mode makes the first back press be consumed in order to leave it. The
        // second press is not consumed, because edit mode is already off.
        assertTrue(fragment.consumesBackPress())
        assertFalse(fragment.consumesBackPress())

        // Asked of the fragment's own store, ViewModelProvider returns an instance already kept
        // there under this class, or creates one with the factory. Outside edit mode, the toolbar
        // back ends the organizer with RESULT_CANCELED.
        val viewModel = androidx.lifecycle.ViewModelProvider(fragment, ViewModelFactory.instance).get(tj.LandscapeOrganizerViewModel::class.java)
        viewModel.onToolbarBack()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aGalleryPhotoAddedInEditModeBecomesTheLocationsLandscape() {
        val activity = open()
        tap(activity, "My landscapes")
        // In edit mode, Add... asks for a file with ACTION_GET_CONTENT, and the test answers that
        // request itself.
        find(activity.window.decorView, "Add...")!!.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

        val photo = File(app.cacheDir, "meadow.jpg")
        photo.writeText("jpg")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId(london)
        assertTrue(landscapeId, landscapeId.startsWith("file://") && landscapeId.endsWith("meadow.jpg"))
    }

    @Test
    fun aCancelledStorageWizardLeavesTheLandscapesAndAGrantedFolderIsRestored() {
        val activity = open()
        tap(activity, "My landscapes")
        // Restore... first shows a wizard dialog. Cancelling it must start no activity, so the
        // queue of started-for-result requests stays empty.
        find(activity.window.decorView, "Restore...")!!.performClick()
        idle()
        val wizard = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(wizard.isShowing)
        wizard.cancel()
        idle()
        assertFalse(wizard.isShowing)
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        // Registers SavedFolder under the external storage documents authority, so that queries on
        // the later tree URI reach it. Confirming the wizard afterwards starts the first grant
        // request.
        Robolectric.buildContentProvider(SavedFolder::class.java).create("com.android.externalstorage.documents")
        find(activity.window.decorView, "Restore...")!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // each refused grant asks once more
        repeat(2) {
            val refused = shadowOf(activity).nextStartedActivityForResult
            val shown = ShadowDialog.getShownDialogs().size
            shadowOf(activity).receiveResult(refused.intent, Activity.RESULT_CANCELED, null)
            idle()
            // A refusal with RESULT_CANCELED and no data shows exactly one more dialog, so the
            // count of shown dialogs grows by one. That dialog's positive button is then pressed
            // to ask again.
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // After two refusals, the third request is the folder picker (ACTION_OPEN_DOCUMENT_TREE),
        // and it is answered with a tree URI under SavedFolder's authority.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ALandscapes")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))
        idle()
        // The organizer lists meadow from SavedFolder's row. Picking it stores a document URI
        // built from the tree URI, then /document/, then the row's id
        // primary:Landscapes/meadow.ylw with the colon and the slash percent-encoded as %3A and
        // %2F.
        tap(activity, "meadow")
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ALandscapes/document/primary%3ALandscapes%2Fmeadow.ylw",
            YoModel.landscapeManager.findLandscapeIdForLocationId(london))
    }

    /**
     * The folder the user grants: one landscape at its top.
     */
    class SavedFolder : ContentProvider() {
        /**
         * Answers every query with the same single row, whatever the URI, selection or order.
         * MatrixCursor.addRow throws unless the projection names exactly two columns, which are
         * filled in projection order with the document id and then the display name.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("primary:Landscapes/meadow.ylw", "meadow.ylw")) }

        /**
         * Reporting true tells Robolectric's buildContentProvider(...).create that the provider
         * started.
         */
        override fun onCreate() = true

        /**
         * Nothing else is served: there is no MIME type, inserts return null, and no rows are
         * deleted or updated.
         */
        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theMainMenuOpensTheOrganizerInTheMainScreenAndThePickSwitchesTheLandscape() {
        val main = launchMain().get()
        idle()
        // The menu opens the organizer as a child fragment of MainFragment, placed in
        // landscape_organizer_container.
        chooseFromMenu(main, "landscape")
        val fragment = main.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!
        assertTrue(organizer.isVisible)

        // Back hides the panel without finishing MainActivity, and the toolbar title returns to
        // the location name London.
        main.onBackPressed()
        idle()
        assertFalse(organizer.isVisible)
        assertFalse(main.isFinishing)
        assertEquals("London", main.supportActionBar!!.title)

        chooseFromMenu(main, "landscape")
        // A pick removes the panel fragment. The new landscape id then shows as text, either alone
        // or as London followed by a line break and the id.
        tap(main, "Station")
        assertTrue(fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) == null)
        assertTrue(find(main.window.decorView, "com.yowindow.station") != null || find(main.window.decorView, "London\ncom.yowindow.station") != null)
    }

    @Test
    fun aPickWhileTheMainScreenIsStoppedIsAppliedWhenItResumes() {
        // The controller is kept so the activity can be paused, stopped, restarted and resumed by
        // hand.
        val controller = launchMain()
        val main = controller.get()
        idle()
        chooseFromMenu(main, "landscape")
        controller.pause().stop()
        // This tap lands while MainActivity is stopped. The asserts after resume show that the
        // landscape was stored for london and that the panel is gone.
        tap(main, "Ocean")
        controller.restart().resume()
        idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        assertTrue(fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) == null)
        assertEquals("com.yowindow.ocean", YoModel.landscapeManager.findLandscapeIdForLocationId(london))
        assertEquals("London", main.supportActionBar!!.title)
    }

    @Test
    fun aStorageRequestDeniedForGoodSendsTheUserToTheSettings() {
        val activity = open()
        val fragment = activity.currentFragment as LandscapeOrganizerFragment
        // A storage permission denial is delivered straight to the fragment with request code 123,
        // with no system dialog involved. The fragment answers with its own dialog, whose positive
        // button label starts with "Open ".
        fragment.onRequestPermissionsResult(123, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.startsWith("Open "))
    }

    @Test
    fun categoryIdMatcherFindsTheScrolledCategory() {
        val categories = listOf(CategoryViewItem("native", "Landscapes"), CategoryViewItem("author", "Mine"))
        // Worked case: with a null first argument, a matcher built from scroll state author finds
        // the second category, at index 1. An id that matches no category gives -1.
        assertEquals(1, ListUtils.indexOf(categories, CategoryIdMatcher(null, ItemScrollState("author", 0))))
        assertEquals(-1, ListUtils.indexOf(categories, CategoryIdMatcher(null, ItemScrollState("missing", 0))))
    }

    @Test
    fun theCardShowsTheCoverAndItsSelectPicksTheLandscape() {
        val activity = open()
        // The card is the parent of the Station label. A long click opens a list dialog, and its
        // first item starts LandscapeCardActivity for result.
        val card = checkNotNull(find(activity.window.decorView, "Station")).parent as View
        card.performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The card is launched by hand from the requested intent. For Station it shows the photo
        // credit, with the night view switch on and the water switch off.
        val cardActivity = launch(yo.host.ui.landscape.card.LandscapeCardActivity::class.java, request.intent).get()
        idle()
        assertEquals("Photo: Station photo", (find(cardActivity.window.decorView, "Photo: Station photo") as TextView).text.toString())
        assertTrue(cardActivity.findViewById<android.widget.Switch>(R.id.night_view).isChecked)
        assertFalse(cardActivity.findViewById<android.widget.Switch>(R.id.water).isChecked)
        find(cardActivity.window.decorView, "Photo: Station photo")!!.performClick()
        // Clicking the credit starts a view of the photo's page.
        assertEquals("https://example.com/station", shadowOf(cardActivity).nextStartedActivity.dataString)

        find(cardActivity.window.decorView, "Select")!!.performClick()
        // Select sets the card's result, and handing that intent back to the organizer as
        // RESULT_OK stores Station for london.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cardActivity).resultIntent)
        idle()
        assertEquals("com.yowindow.station", YoModel.landscapeManager.findLandscapeIdForLocationId(london))
    }
}
