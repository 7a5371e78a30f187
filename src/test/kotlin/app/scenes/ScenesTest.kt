package app.scenes

import android.os.Looper
import app.grandpa.VillageLandscape
import app.grandpa.VillageLifePart
import app.main.MainFragment
import location.LocationInfos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import xp.ActorScript
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import kotlin.math.abs

class ScenesTest : AppTest() {
    private val frame = 1 / 30f

    private fun village(): VillageLandscape {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        return fragment.landscapeView.landscape as VillageLandscape
    }

    /**
     * Ticks the village until the scene ends, noting each command the scene starts.
     */
    private fun VillageLandscape.play(scene: ActorScript, seconds: Float = 120f): List<String> {
        val commands = ArrayList<String>()
        var time = 0f
        while (getLifePart().scene === scene) {
            assertTrue("${scene.id} still running after ${seconds}s", time < seconds)
            tick(frame)
            time += frame
            scene.getCommandQueue().current()?.describe()?.let { if (commands.lastOrNull() != it) commands.add(it) }
        }
        return commands
    }

    @Test
    fun theWalkAroundLeavesTheHouseGoesRoundAndComesHome() {
        val village = village()
        val life = village.getLifePart()
        val scene = life.startScene("grandpa_walk_around_house")
        assertEquals("scene grandpa_walk_around_house", village.describe())
        village.tick(frame)
        assertTrue(life.grandpa.isVisible)
        assertEquals("home_out_2", life.grandpa.trackAnimationNames[0])

        val commands = village.play(scene)
        val moves = commands.filter { it.startsWith("move(") }.map { it.substringAfter("dst=").substringBefore(",") }
        assertEquals(listOf("9", "45", "12", "14", "15", "10", "11", "13", "20", "3", "2", "1"), moves.takeLast(12))
        assertTrue(commands.last(), commands.last().startsWith("waitTracks([0]"))
        val door = village.waypoints.getWaypoint(ActorScript.HOME_WAYPOINT).getPosition()
        assertTrue(abs(life.grandpa.worldX - door.x) < 10f)
        assertFalse(life.grandpa.isVisible)
        assertEquals("grandpa at home", village.describe())
    }

    @Test
    fun theRulesPickScenesBySeasonWeatherAndMood() {
        val life = village().getLifePart()
        val winter = VillageLifePart.Conditions("winter", -5f, "Snow")
        assertEquals(setOf("grandpa_walk_around_house", "grandpa_testbed", "grandpa_pig_sledding"), life.allowedScenes(winter).toSet())
        assertEquals(setOf("grandpa_walk_around_house", "grandpa_testbed", "grandpa_pig_pursuit"),
            life.allowedScenes(VillageLifePart.Conditions("summer", 20f, "Clear")).toSet())
        // rain lets only the umbrella's walk start; a dull sky is too sad for the pursuit
        assertEquals(listOf("grandpa_walk_around_house"), life.allowedScenes(VillageLifePart.Conditions("summer", 15f, "Rain")))
        assertFalse("grandpa_pig_pursuit" in life.allowedScenes(VillageLifePart.Conditions("summer", 15f, "Overcast")))

        // the location's season override is the village's season
        LocationInfos.get(YoModel.locationManager.findSelectedLocationId()!!).apply { seasonId = "summer" }.apply()
        assertEquals("summer", life.conditions().seasonId)
    }
}
