/*
 * Ticks the main screen's village by hand to check grandma. Tapping her swaps her skin, but only
 * in winter. Her idle script hands over to a visit and back. The milk bowl and the cow decide
 * which visit she picks. landscapeView opens the main activity and idles the looper so that the
 * village exists. tickFor advances it in whole frames, and tap sends a down and an up event at the
 * same spot.
 */
package app.grandma

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.grandpa.VillageLandscape
import app.main.MainFragment
import glview.GlSurfaceView
import location.LocationInfos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tc.IdleScript
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel

class GrandmaTest : AppTest() {
    private val frame = 1 / 30f

    private fun landscapeView(): GlSurfaceView {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment).landscapeView
    }

    /**
     * seconds / frame is truncated toward zero, so any remainder under one frame is dropped.
     */
    private fun VillageLandscape.tickFor(seconds: Float) = repeat((seconds / frame).toInt()) { tick(frame) }

    private fun GlSurfaceView.tap(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // x is shifted by half the view's width, so callers pass x relative to the view's centre;
        // y is used as given.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x + width / 2f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + width / 2f, y, 0))
    }

    @Test
    fun aTapOnGrandmaInWinterChangesHerSkin() {
        val view = landscapeView()
        val village = view.landscape as VillageLandscape
        val grandma = village.getLifePart().grandma
        // One tick first, then the welcome, then a second of frames before her skin is read.
        village.tick(frame)
        grandma.runWelcome()
        village.tickFor(1f)
        // the village's factory dresses her in russian; her taps go round her side's skins
        assertEquals("russian", grandma.spine.skeleton.skin)

        view.tap(grandma.x, grandma.y)
        assertEquals("swim", grandma.spine.skeleton.skin)
        // A tap 200 px to her side misses her and leaves the skin unchanged. The two taps on her
        // that follow move on to american.
        view.tap(grandma.x + 200f, grandma.y)
        assertEquals("swim", grandma.spine.skeleton.skin)
        view.tap(grandma.x, grandma.y)
        view.tap(grandma.x, grandma.y)
        assertEquals("american", grandma.spine.skeleton.skin)

        // no snow in summer: taps do nothing
        LocationInfos.get(YoModel.locationManager.findSelectedLocationId()!!).apply { seasonId = "summer" }.apply()
        // The season change is given a little over a second of frames before the tap.
        village.tickFor(1.1f)
        view.tap(grandma.x, grandma.y)
        assertEquals("american", grandma.spine.skeleton.skin)
    }

    @Test
    fun grandmaIdlesThenVisitsThenIdlesAgain() {
        val village = landscapeView().landscape as VillageLandscape
        val grandma = village.getLifePart().grandma
        village.tick(frame)
        assertTrue(grandma.getScript() is IdleScript)
        var time = 0f
        // Idle has to last at least 20 s and end before about 30 s; time counts frames of 1/30 s.
        while (grandma.getScript() is IdleScript) {
            assertTrue("idle after 30s", time < 30.1f)
            village.tick(frame)
            time += frame
        }
        assertTrue("$time", time >= 20f)
        val visit = grandma.getScript() as GrandmaVisit
        assertTrue(grandma.isVisible)
        val clips = LinkedHashSet<String>()
        // The visit has to end before 150 s in all. The clip on track 0 is gathered each frame in
        // first-seen order, so the home clips are checked in the order they played.
        while (visit.isActive) {
            assertTrue("${visit.id} still running", time < 150f)
            village.tick(frame)
            time += frame
            grandma.spine.state.getCurrent(0)?.getAnimationName()?.let { clips.add(it) }
        }
        // she leaves her house with its leaving clip and goes back in with the coming-in one
        assertEquals(listOf("grandma/home_out_carry", "grandma/home_in"), clips.filter { it.startsWith("grandma/home") })
        assertTrue(grandma.getScript() is IdleScript)
        assertTrue(!grandma.isVisible)
    }

    @Test
    fun theMilkBowlAndTheCowTimeGrandmasVisits() {
        val village = landscapeView().landscape as VillageLandscape
        val life = village.getLifePart()
        val grandma = life.grandma
        village.tick(frame)

        // a bowl set out within 15 minutes is still out, and full
        village.landscapeInfo.setGmtTimestamp("milk_bowl_takeout_timestamp")
        // The take-out stamp is set before start, which is what makes start find the bowl out and
        // full.
        grandma.start()
        assertTrue(life.milkBowl.isFull())
        // a full bowl whose milk is not ready yet is taken in
        grandma.interactWithMilk()
        assertEquals("grandma_take_in", (grandma.getScript() as GrandmaVisit).id)

        // with the cow gone and no milking for 12 hours, grandma leaves (unless she sets the bowl out, one time in eight)
        life.cowActor.isVisible = false
        // Twenty tries with the bowl emptied each time. As a set, picks has to hold only leave or
        // take-out and has to include leave; the one-in-eight take-out may or may not show up.
        val picks = (1..20).map {
            life.milkBowl.empty()
            grandma.interactWithMilk()
            (grandma.getScript() as GrandmaVisit).id
        }.toSet()
        assertTrue(picks.toString(), picks.all { it == "grandma_leave" || it == "grandma_take_out" } && "grandma_leave" in picks)
        life.cowActor.isVisible = true
        // With the cow back and milked just now, none of the twenty tries may pick leave.
        village.landscapeInfo.setGmtTimestamp("cow_milking_timestamp")
        life.milkBowl.empty()
        val visits = (1..20).map {
            life.milkBowl.empty()
            grandma.interactWithMilk()
            (grandma.getScript() as GrandmaVisit).id
        }.toSet()
        assertTrue(visits.toString(), "grandma_leave" !in visits)
    }
}
