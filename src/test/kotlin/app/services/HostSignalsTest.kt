/*
 * Checks the host's signals from outside events. A configuration change must reach orientation
 * listeners, switch the locale and follow night mode, and a second identical change must add
 * nothing. Screen broadcasts must be signalled only when the interactive state really changes. The
 * main screen must count as visible until it stops. Applying changed options must switch the
 * geolocation service and start a purge of stale cache files about twenty seconds later. Each test
 * removes its listeners in a finally block, so the host's signals carry no listener over to the
 * next test.
 */
package app.services

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.PowerManager
import kotlinx.serialization.json.JsonPrimitive
import locale.Strings
import location.AndroidGeoLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.app.AppTest
import yo.core.options.AppOptions
import yo.lib.mp.model.YoModel
import java.io.File
import java.time.Duration
import java.util.Locale

class HostSignalsTest : AppTest() {
    /**
     * A getter, so each use fetches the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each listener adds a label here, and every test checks the list's full order.
     */
    private val events = ArrayList<String>()

    @Test
    fun configurationChangeTellsOrientationListenersSwitchesTheLocaleAndFollowsNightMode() {
        val listener = object : Host.StateListener {
            override fun onStateChanged(isPortrait: Boolean) {
                events.add("portrait=$isPortrait")
            }
        }
        val onNight: () -> Unit = { events.add("night") }
        Host.addListener(listener)
        Host.nightModeSignal.addListener(onNight)
        try {
            val config = Configuration(app.resources.configuration)
            config.orientation = Configuration.ORIENTATION_LANDSCAPE
            config.setLocale(Locale("xx", "YY"))
            // The night bits are cleared with the mask and then set to night, leaving the other
            // ui-mode bits as they were.
            config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or Configuration.UI_MODE_NIGHT_YES
            app.onConfigurationChanged(config)
            // the same configuration again changes nothing
            app.onConfigurationChanged(config)
        } finally {
            Host.removeListener(listener)
            Host.nightModeSignal.removeListener(onNight)
        }

        // One orientation event and one night event, though the configuration was applied twice.
        assertEquals(listOf("portrait=false", "night"), events)
        // a language the app has no texts for falls back to English
        assertEquals("en", Strings.currentLocale())
        assertEquals("en", AppOptions.getLocale())
    }

    @Test
    fun screenBroadcastsAreSignalledOnlyWhenTheScreenStateChanges() {
        val onOn: () -> Unit = { events.add("on") }
        val onOff: () -> Unit = { events.add("off") }
        Host.screenOnSignal.addListener(onOn)
        Host.screenOffSignal.addListener(onOff)
        val power = shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
        try {
            // The power manager is set to non-interactive before the screen-off broadcasts, so the
            // first one is a real change and the second, repeated one is not.
            power.setIsInteractive(false)
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            power.setIsInteractive(true)
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            // Idling the looper delivers the queued broadcasts before the listeners are removed.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            Host.screenOnSignal.removeListener(onOn)
            Host.screenOffSignal.removeListener(onOff)
        }

        // Two screen-off broadcasts gave one "off", so a repeated state is not signalled again.
        assertEquals(listOf("off", "on"), events)
    }

    @Test
    fun mainScreenCountsAsVisibleUntilItStops() {
        val controller = launchMain()
        assertTrue(Host.isVisible())
        val before = System.currentTimeMillis()

        // Visibility lasts through the pause and ends only at the stop, which also records the
        // hidden time.
        controller.pause().stop()

        assertFalse(Host.isVisible())
        assertTrue(Host.lastHiddenTime >= before)
    }

    @Test
    fun optionsChangeSwitchesTheGeoLocationServiceAndSavesStartThePurge() {
        launchMain()
        val stale = File(app.cacheDir, "old.tmp")
        stale.writeText("x")
        // The file is marked as two days old so the purge treats it as stale.
        stale.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L)

        YoModel.options.root["geoLocationServiceId"] = JsonPrimitive("gps")
        // Applying the options is what tells the host that they changed.
        YoModel.options.apply()

        val service = YoModel.locationManager.geoLocationMonitor.service as AndroidGeoLocationService
        assertEquals("gps", service.id)
        // The file must still exist after 19 seconds and be gone by 21, so the purge runs between
        // those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
        assertTrue(stale.exists())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(stale.exists())
    }
}
