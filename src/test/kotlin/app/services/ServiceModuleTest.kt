/*
 * Checks that the host's event and error trackers reach analytics, seen through a log tag, and
 * crash reporting, where the reported exception itself must be the last unsent report.
 */
package app.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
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
        // assertSame requires the very exception that was reported, not just an equal one.
        assertSame(crash, FirebaseCrashlytics.getInstance().unsentReports.last())
    }
}
