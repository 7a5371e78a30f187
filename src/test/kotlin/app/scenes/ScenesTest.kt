/*
 * Drives the village landscape frame by frame inside the launched main screen to check grandpa's
 * scenes, the rules that pick them, and how the village lays out its hills and decor groups. Each
 * test takes the landscape from the main fragment after the main looper has idled, then starts or
 * stages a scene and ticks at a fixed thirty frames a second. Timed loops assert a deadline, so a
 * scene that stalls fails the test instead of hanging it. Outcomes are read back through command
 * descriptions, track animation names, actor positions and global flags.
 */
package app.scenes

import android.os.Looper
import cow.CowGrazeScript
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import dog.DogRunScript
import grandma.GrandmaMilkScript
import fa.Direction
import config.BuildFlags
import common.AppFlags
import app.grandpa.BenchController
import app.ui.ListItem
import android.widget.ListView
import app.decor.Decoration
import app.grandpa.CommandQueues
import app.grandpa.FirstHill
import app.grandpa.HillsLandscape
import app.grandpa.SecondHill
import app.grandpa.hillDistances
import app.scene.CafeScene
import app.scene.Hill
import app.scene.HouseScene1
import app.scene.HouseScene4
import app.scene.ShopScene
import app.grandpa.Script
import app.grandpa.VillageLandscape
import events.EventListeners
import fl.SpineActor
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import movement.AnimationCommand
import weather.WeatherLoad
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
import kotlin.random.Random

class ScenesTest : AppTest() {
    /**
     * One tick is a thirtieth of a second, so the deadlines below count 30 ticks per second.
     */
    private val frame = 1 / 30f

    private fun village(): VillageLandscape {
        val activity = launchMain().get()
        // Idling the main looper lets the launch finish loading before the fragment and its
        // landscape are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        return fragment.landscapeView.landscape as VillageLandscape
    }

    private fun VillageLandscape.tickUntil(seconds: Float = 60f, done: () -> Boolean) {
        var time = 0f
        while (!done()) {
            // The deadline is checked before each tick, so a condition that never holds fails once
            // the simulated time reaches the limit.
            assertTrue("still waiting after ${seconds}s", time < seconds)
            tick(frame)
            time += frame
        }
    }

    /**
     * Ticks the village until the scene ends, noting each command the scene starts.
     */
    private fun VillageLandscape.play(scene: ActorScript, seconds: Float = 300f): List<String> {
        val commands = ArrayList<String>()
        var time = 0f
        // An identity check: the loop ends as soon as the life part holds any other scene or none.
        while (getLifePart().scene === scene) {
            assertTrue("${scene.id} still running after ${seconds}s", time < seconds)
            tick(frame)
            time += frame
            // A command is recorded only when its description differs from the last one noted, so
            // a command that lasts many ticks appears once.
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
        // One tick lets the scene's first command start, which shows grandpa and puts the leaving
        // clip on track 0.
        village.tick(frame)
        assertTrue(life.grandpa.isVisible)
        assertEquals("home_out_2", life.grandpa.trackAnimationNames[0])

        val commands = village.play(scene)
        // For each move command, the text between "dst=" and the next comma is kept, giving the
        // waypoint ids in the order they were visited.
        val moves = commands.filter { it.startsWith("move(") }.map { it.substringAfter("dst=").substringBefore(",") }
        // Only the last twelve moves are checked, so any moves before the loop round the house are
        // left open.
        assertEquals(listOf("9", "45", "12", "14", "15", "10", "11", "13", "20", "3", "2", "1"), moves.takeLast(12))
        assertTrue(commands.last(), commands.last().startsWith("waitTracks([0]"))
        val door = village.waypoints.getWaypoint(ActorScript.HOME_WAYPOINT).getPosition()
        // Grandpa must end within 10 units of the home waypoint's x before he is hidden.
        assertTrue(abs(life.grandpa.worldX - door.x) < 10f)
        assertFalse(life.grandpa.isVisible)
        assertEquals("grandpa at home", village.describe())
    }

    @Test
    fun rainCutsTheWoodcutterShortAndSendsHimHome() {
        val village = village()
        val life = village.getLifePart()
        val scene = life.startScene("grandpa_woodcutter")
        // Waiting until a chop is the current command ensures the rain lands while the chopping is
        // under way.
        village.tickUntil { scene.getCommandQueue().current() is WoodcutterScene.ChopWoodAction }
        // Chops still queued at that point are counted, so the drop that the rain causes later can
        // be seen.
        val chops = CommandQueues.getCommands(scene.getCommandQueue()).count { it is WoodcutterScene.ChopWoodAction }
        assertTrue("$chops", chops > 0)
        // a chop's sound comes from the event that the village's actor factory gives the clip
        village.tickUntil { life.soundPlayer.played.isNotEmpty() }

        val locationId = YoModel.locationManager.findSelectedLocationId()!!
        // Storing rain for the selected location as current weather is what makes the scene give
        // up.
        WeatherLoad.store(locationId, "current", JsonObject(mapOf("temperature" to JsonPrimitive(9f), "sky" to JsonPrimitive("Rain"))))
        // The rest of the scene is replayed only once no animation command is left in the queue.
        village.tickUntil { CommandQueues.getCommands(scene.getCommandQueue()).none { it is AnimationCommand } }
        val rest = village.play(scene)
        // the chop under way ends; the others, and the finishing swing, are dropped
        assertEquals(listOf("collect", "delay(2)"), rest.drop(1).filter { !it.startsWith("move") && !it.startsWith("route") }.take(2))
        assertFalse(life.grandpa.isVisible)
    }

    @Test
    fun nearTheRoadTheSkierWalksAtHalfSpeedTillTheTractorIsGone() {
        val village = village()
        val life = village.getLifePart()
        life.startScene("grandpa_ski")
        village.tick(frame)
        // Speed is sampled only between frames 11 and 20 of the "ski/walk" clip, so each reading
        // comes from the middle of a walking cycle.
        fun walkSpeed(): Float {
            village.tickUntil { life.grandpa.trackAnimationNames[0] == "ski/walk" && life.grandpa.trackEntries()[0]!!.trackTime in 11 / 30f..20 / 30f }
            return life.grandpa.speed
        }
        // After the road warning the walk speed is 2.5, half of the 5 seen once the tractor is
        // gone.
        life.events.dispatch(EventListeners.Event("beware_road"))
        assertEquals(2.5f, walkSpeed())
        // A disappearing actor named "cart" leaves the slow walk in place.
        life.events.dispatch(EventListeners.Event("disappear", life.grandpa.let { Script(SpineActor(it.spineObject).apply { name = "cart" }) }))
        assertEquals(2.5f, walkSpeed())
        // Only the disappearance of an actor named "tractor" brings back the full speed of 5.
        life.events.dispatch(EventListeners.Event("disappear", Script(SpineActor(life.grandpa.spineObject).apply { name = "tractor" })))
        assertEquals(5f, walkSpeed())
    }

    @Test
    fun theSledEntersFromTheLeftEdgeToTheLeftmostPoint() {
        val village = village()
        val life = village.getLifePart()
        // Every bit the random source hands out is zero, so the draws Kotlin's Random derives from
        // it fall to the bottom of their ranges and the scene's choices become fixed.
        life.random = object : Random() {
            override fun nextBits(bitCount: Int) = 0
        }
        val scene = life.startScene("grandpa_pig_sledding")
        val goes = CommandQueues.getCommands(scene.getCommandQueue()).map { it.describe() }.filter { it.startsWith("go(") }
        // Exactly one go command is queued, and its first argument is 24.
        assertEquals(listOf("go(24"), goes.map { it.substringBefore(",") })
    }

    @Test
    fun diggingDeepEndsInOneOfFourWays() {
        val village = village()
        val life = village.getLifePart()
        // Each pass starts a fresh digging scene and forces one of the four steps, 0 to 3, giving
        // one outcome per step.
        val outcomes = (0..3).map { step ->
            val scene = life.startScene("grandpa_digging") as GrandpaDigging
            // Emptying the queue and track 0 leaves the forced dig and the probe as the only work,
            // so the clips seen come only from that step.
            scene.getCommandQueue().removeAll()
            scene.getActorSpine().state.clearTrack(0)
            scene.enqueue(scene.DigDeepCommand(step))
            scene.enqueue(StandCommandProbe(scene))
            val clips = ArrayList<String>()
            village.tickUntil {
                clips.add(life.grandpa.trackAnimationNames[0])
                // The wait ends when the probe is current and track 0 is either empty or finished;
                // "!= false" treats an empty track as done.
                scene.getCommandQueue().current() is StandCommandProbe && scene.getActorSpine().state.getCurrent(0)?.isComplete() != false
            }
            // Empty names and the shared digging clip are dropped, leaving the clips that tell the
            // outcomes apart, paired with the rig's attachment names.
            Pair(clips.distinct().filter { it.isNotEmpty() && it != "diging/dig_hole" }, scene.getRig().attachments.keys.toSet())
        }
        // Step 0 only climbs out and leaves nothing attached, while steps 2 and 3 leave a chest
        // and a shovel attached.
        assertEquals(Pair(listOf("diging/climb_out"), emptySet<String>()), outcomes[0])
        assertEquals(listOf("diging/throw_out_oil", "mini_scene/scratch_head"), outcomes[1].first)
        assertEquals(listOf("diging/throw_out_treasure", "diging/climb_out_treasure", "diging/hole_treasure"), outcomes[2].first)
        assertEquals(setOf("chest"), outcomes[2].second)
        assertEquals(listOf("diging/throw_out_shovel", "diging/climb_out_shovel", "diging/hole_shovel"), outcomes[3].first)
        assertEquals(setOf("shovel"), outcomes[3].second)
    }

    /**
     * Holds the scene after the command before it, so that its clips can be watched.
     */
    private class StandCommandProbe(val scene: ActorScript) : movement.ScriptCommand() {
        override fun describe() = "probe"
    }

    @Test
    fun theVillagePlacesItsHillsAndItsDecorGroups() {
        // Children are keyed by name, so each group below is looked up by its name and cast to the
        // class it must have.
        val children = village().container.children.associateBy { it.name }
        val hills = (children.getValue("hills") as HillsLandscape).children.map { it as Decoration }
        // The first two hills have their own classes and the last two are plain hills, and only
        // those last two are fixed.
        assertEquals(listOf(FirstHill::class, SecondHill::class, Hill::class, Hill::class), hills.map { it::class })
        assertEquals(hillDistances, hills.map { it.getDistance() })
        assertEquals(listOf(false, false, true, true), hills.map { it.isFixed })

        val cafe = children.getValue("cafe") as CafeScene
        // The cafe group sits at x = -330, and its children keep the order cafe, two chairs,
        // table, two chairs, table.
        assertEquals(-330f, cafe.x)
        assertEquals(listOf("cafe", "cafeChair1", "cafeChair2", "cafeTable1", "cafeChair3", "cafeChair4", "cafeTable2"), cafe.children.map { it.name })
        // The cafe's main decoration reports the cafe scene itself as its layer.
        assertEquals(cafe, cafe.cafe.getLayer())
        assertEquals("first_line_house_1", (children.getValue("house1") as HouseScene1).house.name)
        assertEquals("first_line_house_4", (children.getValue("house4") as HouseScene4).house.name)
        assertEquals(listOf("shop", "orangeTree", "fruitStall"), (children.getValue("shop") as ShopScene).children.map { it.name })
    }

    @Test
    fun theRulesPickScenesBySeasonWeatherAndMood() {
        val life = village().getLifePart()
        // Conditions take a season, a temperature and a sky.
        val winter = VillageLifePart.Conditions("winter", -5f, "Snow")
        assertEquals(setOf("grandpa_walk_around_house", "grandpa_testbed", "grandpa_pig_sledding", "grandpa_ski"), life.allowedScenes(winter).toSet())
        // Skiing is allowed at -5 but not at 3 with the same snowy winter sky.
        assertFalse("grandpa_ski" in life.allowedScenes(VillageLifePart.Conditions("winter", 3f, "Snow")))
        assertEquals(setOf("grandpa_walk_around_house", "grandpa_testbed", "grandpa_pig_pursuit", "grandpa_woodcutter", "grandpa_digging", "grandpa_dog_play"),
            life.allowedScenes(VillageLifePart.Conditions("summer", 20f, "Clear")).toSet())
        // rain lets only the umbrella's walk start; a dull sky is too sad for the pursuit
        assertEquals(listOf("grandpa_walk_around_house"), life.allowedScenes(VillageLifePart.Conditions("summer", 15f, "Rain")))
        assertFalse("grandpa_pig_pursuit" in life.allowedScenes(VillageLifePart.Conditions("summer", 15f, "Overcast")))

        // the location's season override is the village's season
        LocationInfos.get(YoModel.locationManager.findSelectedLocationId()!!).apply { seasonId = "summer" }.apply()
        assertEquals("summer", life.conditions().seasonId)
    }

    /**
     * The store shots' and video tracks' submenus (in a developer's build) stage the village.
     */
    @Test
    fun theMenusShotsAndTracksStageTheVillage() {
        // The flags are set before launch so the main screen is built with the shots and capture
        // menus.
        BuildFlags.isDevBuild = true
        BuildFlags.isStoreShots = true
        BuildFlags.isVideoCapture = true
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        val village = (activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment).landscapeView.landscape as VillageLandscape
        val life = village.getLifePart()
        fun choose(item: String, subItem: String) {
            chooseFromMenu(activity, item)
            // After a menu item is chosen, its submenu is the most recent popup window, and that
            // popup's content is a list.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
            // The row whose item id matches is clicked, and the looper is idled so the staging
            // runs before the checks.
            menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as ListItem).itemId == subItem }, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }

        repeat(150) { village.tick(frame) } // the village lives a while: the dog visits, grandpa plays a scene
        choose("store_shots", "village_new_year")
        assertTrue(AppFlags.shotMode)
        assertEquals("winter2", life.grandpaActor.spine.skeleton.skin)
        // Grandma's track 0 is set to 124 frames, a little over four seconds at 30 frames a
        // second.
        assertEquals(124 / 30f, life.grandma.spine.state.getCurrent(0)!!.trackTime)
        // The garland's bulbs are lit in a fixed pattern: only the second one is off.
        assertEquals(listOf(true, false, true, true), village.getGarland().getBulbs().map { it.light.isOn })
        assertFalse(life.getTreeActor().isVisible)
        assertEquals(Direction.LEFT, (life.getSnowmanSpine()!!.parent as SpineActor).direction)
        assertEquals(0x80 / 255f, life.getSnowmanSpine()!!.getColorTransform()!![0])
        val dog = life.getDogActor()
        fun staged() = listOf(dog.worldX, dog.worldZ, life.grandpa.worldX, life.grandpa.worldZ)
        // The dog's and grandpa's positions are taken right after staging and must be the same
        // after 90 more ticks, three seconds, so the shot stays frozen.
        val shot = staged()
        repeat(90) { village.tick(frame) }
        assertEquals(shot, staged())

        choose("store_shots", "village_summer")
        // The summer shot seats grandpa SEAT_OFFSET to the left of waypoint 34 and grandma the
        // same distance to its right.
        val bench = village.waypoints.getWaypoint(34).getPosition().x
        assertEquals(bench - BenchController.SEAT_OFFSET, life.grandpa.worldX)
        assertEquals(bench + BenchController.SEAT_OFFSET, life.grandma.worldX)

        choose("video_capture", "autumn")
        assertTrue(village.getWeatherPart().getTreesPart().getLeaves().isFalling)
        assertEquals("grandpa_season", life.scene!!.id)
        assertTrue(life.grandma.getScript() is GrandmaMilkScript)
        val x = dog.worldX
        // After 30 ticks, one second, the dog runs its running script and has moved from where it
        // was.
        repeat(30) { village.tick(frame) }
        assertTrue(dog.getScript() is DogRunScript && dog.worldX != x)

        choose("video_capture", "summer")
        assertEquals("grandpa_fish", life.scene!!.id)
        assertEquals("naked_flowers", life.grandpaActor.spine.skeleton.skin)
        assertTrue(life.getCowActor().getScript() is CowGrazeScript)

        choose("video_capture", "winter")
        assertEquals("grandpa_ski", life.scene!!.id)
        // Idling the main looper for 2.7 seconds is enough for the winter capture to move from the
        // ski scene on to the jump scene.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700))
        assertEquals("grandpa_jump", life.scene!!.id)
        assertFalse(village.getWeatherPart().getTreesPart().getLeaves().isFalling)
    }
}
