package app.services

import android.app.Activity
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tracking.ErrorTracker
import tracking.EventTracker
import yo.app.AppTest

class ServiceModuleTest : AppTest() {
    @Test
    fun hostReachesAnalyticsAndCrashReportingThroughTheModule() {
        EventTracker.logEvent("sound_on", mapOf("screen" to "main"))
        val crash = RuntimeException("boom")
        ErrorTracker.report(crash)

        assertTrue(ShadowLog.getLogsForTag("RsFirebaseAnalytics").any { it.msg == "sound_on" })
        assertSame(crash, FirebaseCrashlytics.getInstance().unsentReports.last())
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
