/*
 * Checks the app's start: launching the main activity must load the host, options and billing and
 * show the main fragment with its landscape view, and a ready callback set after loading must run
 * at once.
 */
package app.services

import android.os.Looper
import app.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.app.AppTest
import yo.app.R
import yo.core.options.AppOptions
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel

class HostStartTest : AppTest() {
    @Test
    fun applicationStartsTheHostAndMainActivityShowsTheMainScreenOnceLoaded() {
        val activity = launchMain().get()
        // Idling the looper lets the startup tasks and the fragment transaction finish before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(RuntimeEnvironment.getApplication() is YoWindowApplication)
        assertTrue(Host.isLoadFinished())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is MainFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.landscape_view).isShown)
        assertTrue(YoModel.options.isLoaded())
        // Billing must already have started as part of the host's loading.
        assertTrue(YoModel.billingController.isStarted)
        // the startup tasks stored a hashed install id
        assertEquals(64, AppOptions.getInstallId().length)
    }

    @Test
    fun readyCallbackRunsAtOnceWhenTheHostHasLoaded() {
        launchMain()
        var ran = false
        // Loading has already finished, so the callback runs during setCallback itself and the
        // flag is true on the next line.
        Host.appReadiness.setCallback { ran = true }
        assertTrue(ran)
    }
}
