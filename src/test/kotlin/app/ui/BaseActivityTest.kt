/*
 * Checks that a resource marked as failed before launch shows a dialog naming it, and that the
 * dialog's positive button opens the app's store page and finishes the activity.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import runtime.AppContext
import yo.app.AppTest

class BaseActivityTest : AppTest() {
    @Test
    fun aMissingResourceShowsTheIncompatibleDialogThatLeadsToTheStore() {
        // The failed resource is set before launch so the activity finds it while starting and
        // shows the dialog.
        AppContext.failedResource = "xhdpi_ui_bin"
        try {
            val activity = launchMain().get()
            val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            // The dialog's title is the failed resource's name after a fixed prefix.
            assertEquals(":( xhdpi_ui_bin", shadowOf(dialog).title)

            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The view intent's data ends with the package name, so it points at this app's own
            // page.
            assertTrue(intent.dataString!!.endsWith("yo.app"))
            assertTrue(activity.isFinishing)
        } finally {
            // The failure mark is cleared even when a check fails, so later tests launch normally.
            AppContext.failedResource = null
        }
    }
}
