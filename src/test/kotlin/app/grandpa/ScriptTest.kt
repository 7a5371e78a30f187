/*
 * Drives the movement commands of the village's scripts frame by frame in the main screen's
 * village. village opens the main activity and sets the selected location's season to winter, and
 * in winter the tests expect the scripts list to hold only the dog, taken with single(). Commands
 * are queued with addCommand and run one after another by the script's command runner. tickUntil
 * and tickUntilIdle advance the village until a condition holds or the runner is idle, and fail
 * the test once a time bound is passed.
 */
package app.grandpa

import android.os.Looper
import app.main.MainFragment
import fa.Direction
import fl.MotionController
import fl.SpineActor
import jp.TargetScriptAnimal
import location.LocationInfos
import movement.BarrierCommand
import movement.CallbackCommand
import movement.CommandRegistry
import movement.GoCommand
import movement.MoveCommand
import movement.SetModeCommand
import movement.StartMoveCommand
import movement.StopMoveCommand
import movement.VisitCommand
import movement.ZTransitionCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import rc.Vec2
import rs.lib.mp.spine.SpineData
import rs.lib.mp.spine.SpineObject
import yo.app.AppTest
import yo.app.R
import yo.lib.mp.model.YoModel
import java.time.Duration
import kotlin.math.abs

class ScriptTest : AppTest() {
    private val frame = 1 / 30f

    /**
     * The village of the main screen, and its dog, before its first frame; in winter, when grandpa plays with no dog.
     */
    private fun village(): VillageLandscape {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        LocationInfos.get(YoModel.locationManager.findSelectedLocationId()!!).apply { seasonId = "winter" }.apply()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
        return fragment.landscapeView.landscape as VillageLandscape
    }

    /**
     * The condition is checked before each tick, so one that already holds costs no frame. At 1/30
     * s per frame, the default 20 s allows about 600 ticks.
     */
    private fun VillageLandscape.tickUntil(seconds: Float = 20f, done: () -> Boolean) {
        var time = 0f
        while (!done()) {
            assertTrue("still running after ${seconds}s", time < seconds)
            tick(frame)
            time += frame
        }
    }

    /**
     * Idle means the runner has no command left, so everything queued has run.
     */
    private fun VillageLandscape.tickUntilIdle(script: Script) = tickUntil { script.commandRunner().isIdle() }

    @Test
    fun theMainScreenTicksTheVillageSoItsDogVisitsItsTargets() {
        val village = village()
        val dog = village.scripts.single() as TargetScriptAnimal
        val x = dog.actor.worldX
        // Idling the looper for a second lets the main screen tick the village by itself; the dog
        // having moved left shows that it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(dog.actor.worldX < x)

        // the well is faced on the way (left); at the tree, which is faced on the way too, the dog turns back left
        village.tickUntilIdle(dog)
        // Being within 30 px of the first target's visit position counts as having arrived.
        assertTrue(abs(dog.actor.worldX - village.targets[0].getVisitPosition(dog).x) < 30f)
        assertEquals(Direction.LEFT, dog.getDirection())
        village.tick(frame)
        // One more frame starts the next visit, shown either by a visit command being current or
        // by the runner being busy.
        assertTrue(dog.commandRunner().current() is VisitCommand || !dog.commandRunner().isIdle())
        village.tickUntilIdle(dog)
        assertTrue(abs(dog.actor.worldX - village.targets[1].getVisitPosition(dog).x) < 30f)
        assertEquals(Direction.LEFT, dog.getDirection())
        assertEquals("idle", dog.getBody().trackAnimationNames[0])
    }

    @Test
    fun anExactGoWalksToTheWaypointAndStopsOnIt() {
        val village = village()
        val dog = village.scripts.single()
        // To waypoint 10 with stop and exact set, the dog has to end exactly on the waypoint's x,
        // with zero velocity and the walk's end clip.
        dog.addCommand(GoCommand(10, Vec2()).apply { setStop(true); setExact(true) })
        village.tickUntilIdle(dog)

        assertEquals(village.waypoints.getWaypoint(10).getPosition().x, dog.actor.worldX)
        assertEquals(0f, dog.getMotion().getVelocity().data[0])
        assertEquals("walk/end", dog.getBody().trackAnimationNames[0])

        // in a mode with no stop clip an exact stop has no clip to pull by, and ends where the actor stands
        dog.addCommand(SetModeCommand("sit"))
        dog.addCommand(StopMoveCommand(true, 0f))
        village.tickUntilIdle(dog)
        // The dog already stood on the waypoint, so its x is unchanged after the stop.
        assertEquals(village.waypoints.getWaypoint(10).getPosition().x, dog.actor.worldX)
    }

    @Test
    fun commandsRunInTheirOrderEachAfterTheOneBeforeEnds() {
        val village = village()
        val dog = village.scripts.single()
        val log = ArrayList<String>()
        dog.addCommand(CallbackCommand { log.add("first") })
        dog.addCommand(SetModeCommand("run"))
        dog.addCommand(StartMoveCommand())
        dog.addCommand(CallbackCommand { log.add(it.getBody().trackAnimationNames[0] + " " + it.spine.mode() + " " + it.spine.trackEntries()[0]!!.isComplete()) })
        // One tick runs the first callback, sets the mode, and stops at StartMoveCommand, which
        // the runner reports as current.
        village.tick(frame)
        assertEquals(listOf("first"), log)
        assertEquals(StartMoveCommand::class, dog.commandRunner().currentCommandType())

        village.tickUntilIdle(dog)
        // The last callback finds track 0 on run/start, the mode run and the clip complete, so the
        // next command only ran once the start clip had finished.
        assertEquals(listOf("first", "run/start run true"), log)
    }

    @Test
    fun aBarrierHoldsItsGroupUntilAllStandAtIt() {
        val village = village()
        val dog = village.scripts.single()
        // A second dog is loaded from the same spine data and placed on waypoint 0. It is added to
        // the village, and both dogs get the same group.
        val puppy = TargetScriptAnimal(SpineActor(SpineObject(SpineData.load("dog"))))
        puppy.actor.setWorldPositionXZ(village.waypoints.getWaypoint(0).getPosition())
        village.addScript(puppy)
        dog.setGroup(listOf(dog, puppy))
        puppy.setGroup(listOf(dog, puppy))
        val log = ArrayList<String>()
        dog.addCommand(BarrierCommand())
        dog.addCommand(CallbackCommand { log.add("dog") })
        puppy.addCommand(GoCommand(4, Vec2()).apply { setStop(true) })
        puppy.addCommand(BarrierCommand())
        puppy.addCommand(CallbackCommand { log.add("puppy") })

        // Until the puppy reaches its barrier the dog waits at its own and neither callback runs.
        // Two more frames then release both.
        village.tickUntil { puppy.commandRunner().currentCommandType() == BarrierCommand::class }
        assertEquals(emptyList<String>(), log)
        assertEquals(BarrierCommand::class, dog.commandRunner().currentCommandType())
        village.tick(frame)
        village.tick(frame)
        assertEquals(setOf("dog", "puppy"), log.toSet())
    }

    @Test
    fun withInertiaAMoveEndsEarlyByTheBrakeDistanceUnlessTheNextIsExact() {
        val village = village()
        val dog = village.scripts.single()
        val target = village.waypoints.getWaypoint(8).getPosition()
        // null: no next move, the last move brakes early too
        for (exactNext in listOf(false, true, null)) {
            // Each round starts again from waypoint 0, facing left in the walk clip, which puts
            // motion in inertia mode.
            dog.actor.setWorldPositionXZ(village.waypoints.getWaypoint(0).getPosition())
            dog.setDirection(Direction.LEFT)
            dog.playAnimation(0, "walk/default", true)
            assertEquals(MotionController.InertiaMode.INERTIA, dog.getMotion().getInertiaMode())
            dog.addCommand(MoveCommand(8, MoveCommand.MoveType.MOVE))
            if (exactNext != null) dog.addCommand(MoveCommand(12, Vec2()).apply { setExact(exactNext) })
            village.tick(frame)
            // Stops once the first move is done: either the runner is no longer on a move, or it
            // is on the move to 12.
            village.tickUntil { dog.commandRunner().current() !is MoveCommand || (dog.commandRunner().current() as MoveCommand).targetIndex == 12 }
            // The distance left to waypoint 8 is compared against two frames of travel as
            // tolerance. At a speed of 90 and 1/30 s per frame, for example, that tolerance is 6
            // px.
            val left = dog.getPosition().sub(target).length()
            val step = dog.getBody().speed * frame * 2
            // With an exact next move the first move ends on the waypoint. With an inexact next
            // move, or with none, it ends short by the brake distance.
            if (exactNext == true) assertTrue("$left", left < step)
            else assertTrue("$left", abs(left - dog.getBody().brakeDistance) < step)
            // The queue is run out so that the next round starts idle.
            village.tickUntilIdle(dog)
        }
    }

    @Test
    fun aMoveTheOtherWayTurnsWithTheModesTurnClipOrFlipsAtOnce() {
        val village = village()
        val dog = village.scripts.single()
        // During the first frame of the move to waypoint 20 the direction reads right and walk's
        // turn clip plays. Once walk/default plays, the direction reads left.
        dog.addCommand(MoveCommand(20, MoveCommand.MoveType.MOVE))
        village.tick(frame)
        assertEquals(Direction.RIGHT, dog.getDirection())
        assertEquals("walk/turn", dog.getBody().trackAnimationNames[0])
        village.tickUntil { dog.getBody().trackAnimationNames[0] == "walk/default" }
        assertEquals(Direction.LEFT, dog.getDirection())
        village.tickUntilIdle(dog)

        // run has no turn clip
        dog.addCommand(SetModeCommand("run"))
        dog.addCommand(MoveCommand(1, MoveCommand.MoveType.MOVE))
        // In run the dog flips at once: after one frame it faces right and plays run/default.
        village.tick(frame)
        assertEquals(Direction.RIGHT, dog.getDirection())
        assertEquals("run/default", dog.getBody().trackAnimationNames[0])
    }

    @Test
    fun aZTransitionTakesTheActorToTheDepthAsItsBoneRises() {
        val village = village()
        val dog = village.scripts.single()
        // Running jump/porch with the body bone and a depth of 400, worldZ is between 300 and 400
        // after two frames. It ends within 5 of 400, with the dog facing left.
        dog.addCommand(ZTransitionCommand("jump/porch", "body", 400f, true))
        village.tick(frame)
        village.tick(frame)
        val z = dog.actor.worldZ
        assertTrue("$z", z > 300f && z < 400f)
        village.tickUntilIdle(dog)
        assertEquals(400f, dog.actor.worldZ, 5f)
        assertEquals(Direction.LEFT, dog.getDirection())
    }

    @Test
    fun theRegistryRefusesAnUnknownKeyOrArguments() {
        val village = village()
        // The village's registry has no entries under the GoCommand and VisitCommand keys, so
        // create throws.
        assertThrows(NoSuchElementException::class.java) { village.commands.create(GoCommand::class) }
        assertThrows(NoSuchElementException::class.java) { village.commands.create(VisitCommand::class) }
        val registry = CommandRegistry()
        // The factory under the MoveCommand key builds a GoCommand from its first argument, 3
        // here. The result's typeKey is still the key it was created under.
        registry.register(MoveCommand::class) { GoCommand(it[0] as Int, Vec2()) }
        assertEquals(MoveCommand::class, registry.create(MoveCommand::class, 3).typeKey)
    }
}
