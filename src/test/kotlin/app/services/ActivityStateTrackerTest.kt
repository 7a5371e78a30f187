/*
 * Checks the app's activity state tracker that the host registers: launch, pause and stop must
 * move it through foreground, visible and background, and a pause with no resume before it must be
 * reported to crash reporting and leave the state unchanged.
 */
package app.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import yo.activity.MainActivity
import yo.app.AppTest

class ActivityStateTrackerTest : AppTest() {
    @Test
    fun hostTracksTheAppsActivitiesState() {
        val controller = launchMain()
        // The tracker is read from the host after launch; checkNotNull fails the test if none is
        // registered.
        val tracker = checkNotNull(Host.activityLifecycleCallbacks)
        // After a full launch the state name joins the screen kind and the foreground state.
        assertEquals("landscape/foreground", tracker.stateName(tracker.state))

        controller.pause()
        assertEquals("visible", tracker.stateName(tracker.state))

        controller.stop()
        assertEquals(ActivityStateTracker.STATE_BACKGROUND, tracker.state)
    }

    @Test
    fun aPauseWithoutResumeIsReportedAndLeavesTheStateAlone() {
        // The activity is only created, never resumed, so the pause below comes without a resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val tracker = checkNotNull(Host.activityLifecycleCallbacks)
        val reports = FirebaseCrashlytics.getInstance().unsentReports
        val before = reports.size

        // The callback is called directly, so the tracker sees the unmatched pause.
        tracker.onActivityPaused(controller.get())

        assertEquals(ActivityStateTracker.STATE_BACKGROUND, tracker.state)
        assertEquals(before + 1, reports.size)
        // The report's message starts with the text that shows the resumed count was 0.
        assertTrue(reports.last().message!!.startsWith("paused(), myResumed=0"))
    }
}
