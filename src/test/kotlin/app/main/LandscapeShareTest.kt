/*
 * Checks sharing the selected landscape from the main menu and from the organizer's toolbar. share
 * picks the menu item and takes the stream uri out of the intent wrapped in the started chooser.
 * entries lists a zip's entry names. select registers a file uri in the landscape collection and
 * selects it for the current location.
 */
package app.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.ui.ListItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.widget.Toolbar
import yo.activity.MainActivity
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.io.File
import java.util.zip.ZipInputStream

class LandscapeShareTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun share(activity: MainActivity): Uri? {
        chooseFromMenu(activity, "share")
        // If no activity was started, nothing was shared and null is returned.
        return sent(shadowOf(activity).nextStartedActivity ?: return null)
    }

    private fun sent(chooser: Intent): Uri? =
        chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)

    private fun entries(zip: Uri): Set<String> {
        val stream = ZipInputStream(app.contentResolver.openInputStream(zip))
        // Entries are read until nextEntry gives null. Names are paths inside the zip, so the
        // folder's photo shows up as sky/photo.jpg.
        return generateSequence { stream.nextEntry?.name }.toSet()
    }

    private fun select(file: File) {
        LandscapeInfoCollection.get("file://" + file.path)
        YoModel.landscapeManager.selectLandscape(YoModel.locationManager.resolveCurrentLocation(), "file://" + file.path)
    }

    @Test
    fun theMenuSharesAFolderLandscapeZippedAndAFileAsItIs() {
        val activity = launchMain().get()
        idle()
        val folder = File(app.filesDir, "landscapes/meadow")
        File(folder, "sky").mkdirs()
        File(folder, "landscape.json").writeText("{}")
        File(folder, "sky/photo.jpg").writeText("jpg")
        select(folder)
        assertEquals(setOf("landscape.json", "sky/photo.jpg"), entries(share(activity)!!))
        // the organizer's own Share zips it as well
        val intent = Intent(app, LandscapeOrganizerActivity::class.java).putExtra("locationId", YoModel.locationManager.resolveCurrentLocation())
        val organizer = launch(LandscapeOrganizerActivity::class.java, intent).get()
        idle()
        // 16 is the id that ToolbarMenu titles Share.
        organizer.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(16, 0)
        idle()
        assertEquals(setOf("landscape.json", "sky/photo.jpg"), entries(sent(shadowOf(organizer).nextStartedActivity)!!))

        val file = File(app.filesDir, "landscapes/hill.ylw")
        file.writeText("landscape")
        select(file)
        // A single .ylw file is shared unzipped, so reading the stream gives back its text.
        assertEquals("landscape", app.contentResolver.openInputStream(share(activity)!!)!!.reader().readText())
    }

    @Test
    fun aLandscapeThatComesWithTheAppCantBeShared() {
        val activity = launchMain().get()
        idle()
        // The landscape selected at start comes with the app, so nothing is started and a toast
        // explains why.
        assertEquals(null, share(activity))
        assertEquals("This landscape can't be shared", ShadowToast.getTextOfLatestToast())
    }
}
