package app.services

import android.app.Activity
import android.os.Looper
import bridge.Bridge
import com.google.firebase.crashlytics.FirebaseCrashlytics
import defaultstorage.DefaultStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import purestorage.PureAndroidStorage
import tracking.ErrorTracker
import tracking.EventTracker
import yo.app.AppTest
import yo.host.map.YoGoogleMap

class ServiceModuleTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun hostReachesAnalyticsAndCrashReportingThroughTheModule() {
        EventTracker.logEvent("sound_on", mapOf("screen" to "main"))
        val crash = RuntimeException("boom")
        ErrorTracker.report(crash)

        assertTrue(ShadowLog.getLogsForTag("RsFirebaseAnalytics").any { it.msg == "sound_on" })
        assertSame(crash, FirebaseCrashlytics.getInstance().unsentReports.last())
    }

    @Test
    fun nullCustomKeysAreStoredAsText() {
        Host.crashlytics.setCustomKey("location", null as String?)

        assertEquals("null", FirebaseCrashlytics.getInstance().customKeys["location"])
    }

    @Test
    fun moduleMakesStorageMapsAndActivityHelpers() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertTrue(Host.appFactory.provideStore(app, "pure_android") is PureAndroidStorage)
        assertTrue(Host.appFactory.provideStore(app, "") is DefaultStorage)
        assertTrue(Host.appFactory.provideMapFactory().createMap(activity) is YoGoogleMap)
        assertSame(activity, checkNotNull(Bridge.activityDelegate).create(activity).activity)
    }

    @Test
    fun reviewWithoutTheStoreAppEndsInOnError() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        var failed = false
        Host.appFactory.provideAppReview().launchReview(activity) { failed = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
    }
}
