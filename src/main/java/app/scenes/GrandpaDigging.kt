package app.scenes

import fl.SpineActor
import up.Mood
import rc.Vec2
import events.EventListeners
import movement.RouteCommand
import movement.MoveCommand
import movement.WaitCommand
import movement.ResetCommand
import movement.ScriptCommand
import movement.SetModeCommand
import movement.StopCommand
import movement.StopMoveCommand
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Scene in which the actor digs along a line and may finish with a hole, a chest or a shovel. It
 * heads out once a "rain" event arrives or elapsed() passes 180. Construction goes only through
 * create, so index stays 0.
 */
class GrandpaDigging private constructor(actor: SpineActor, private val mood: Mood, index:Int = 0) :
	ActorScene("grandpa_digging", actor, index), EventListeners.EventListener<EventListeners.Event> {
	/**
	 * Looked up by position everywhere. ActionCommand plays whatever index it is given (1, 3, 5 or
	 * 16 here), so reordering this array changes which clips those commands play.
	 */
	private val animNames = arrayOf("diging/dig", "diging/dig_start2", "diging/dig_treasure", "diging/dig_finish2",
			"diging/rotation", "diging/dig_sweat", "diging/dig_hole", "diging/throw_out_oil",
			"diging/throw_out_shovel", "diging/throw_out_treasure",
			"diging/climb_out", "diging/climb_out_shovel", "diging/climb_out_treasure",
			"diging/hole_shovel", "diging/hole_treasure", "mini_scene/scratch_head",
			"mini_scene/forgot_something")
	/**
	 * Index 0 is set on the hole spine by DigDeepCommand. Index 2 is the hole actor's initial
	 * animation and also what the throw-out ending switches the hole to.
	 */
	private val trackNames = arrayOf("dig_hole", "idle", "oil_jet")
	/**
	 * Chosen once per scene. 0 repeats line digging with a chance of treasure; 1 digs one short
	 * line, then a single deep dig, then leaves.
	 */
	private val startStep = rnd().nextInt(2)
	/**
	 * Set only by onEvent; nextActions and DigCommand check it to cut digging short.
	 */
	private var rainStarted = false
	/**
	 * Created in doInit, positioned and shown only while DigDeepCommand runs, faded by doUpdate
	 * and disposed in doDispose.
	 */
	private var holeActor:SpineActor? = null
	/**
	 * These three flags let showChest, setShovelBack and setShovelFront ignore calls that repeat
	 * the current state.
	 */
	private var chestShown = false
	private var shovelBackShown = false
	private var shovelFrontShown = false
	/**
	 * Set in doStart, then overwritten by each DigCommand start so that the distance dug is
	 * measured from that command's starting x.
	 */
	private var digPosition = Vec2(0f, 0f)
	/**
	 * Written by BeginLineCommand; nextActions compares the actor's worldX with its x to detect
	 * drifting more than 125 units.
	 */
	private var lineStart = Vec2(0f, 0f)
	private var fadeOut = false

	/**
	 * Path point index, either 36 or 20. It is picked in doStart and reused by the exit
	 * MoveCommands.
	 */
	private var digType = 0

	init {
		attachments().setActive(true)
		// Walking speed while digging: moves only in the middle phase of each dig cycle
		walker().setSpeedProvider { name, _ ->
			val t = checkNotNull(spine().state.getCurrent(0))
			// Phase of the current loop. Example: trackTime 2.5 with trackDuration 1 gives 0.5.
			// checkNotNull throws if track 0 is empty.
			val p = (t.trackTime / t.trackDuration) % 1f
			if (name == animNames[0]) {
				// Inside this window the speed is 40% of base, e.g. base 100 gives 40; outside it
				// the actor stands still. Other animation names get NaN instead of a speed.
				if (p in 0.59574467f..0.85106385f)
					walker().baseSpeed() * 0.4f
				else
					0f
			}
			else
				Float.NaN
		}
	}

	/**
	 * A zero mix cuts instantly. That applies to anything following animNames[13], and to any
	 * switch into index 1, 3, 8 or 9.
	 */
	override fun getMixDuration(cur:String, next:String):Float {
		if (cur == animNames[13])
			return 0f
		val list = listOf(animNames[1], animNames[3], animNames[8], animNames[9])
		if (list.contains(next))
			return 0f
		return super.getMixDuration(cur, next)
	}

	/**
	 * Unsubscribing here stops rain events from reaching onEvent after the scene is torn down.
	 */
	override fun doDispose() {
		holeActor?.dispose()
		attachments().detach("chest")
		attachments().detach("shovel")
		events().unsubscribe(this)
		super.doDispose()
	}

	private fun getHoleSpine():SpineObject? {
		return holeActor?.spineObject()
	}

	override fun nextActions() {
		// True when the walker's first animation name is the dig loop.
		val digging = listOf(animNames[0]).contains(walker().animationNames()[0])
		// Exit sequence: action 3, spade onto the back, move to digType, route 2, reset, stand,
		// stop.
		if (rainStarted || elapsed() > 180) {
			enqueue(ActionCommand(3))
			enqueue(ShowSpadeCommand(true))
			enqueue(MoveCommand(digType, MoveCommand.MoveType.MOVE))
			enqueue(RouteCommand(2))
			enqueue(ResetCommand())
			enqueue(StandCommand())
			enqueue(StopCommand())
			return
		}

		when (startStep) {
			0 -> if (digging) {
				// One call in five ends the scene with a treasure dig and the same exit moves.
				if (rnd().nextInt(5) == 0) {
					enqueue(TreasureCommand())
					enqueue(MoveCommand(digType, MoveCommand.MoveType.MOVE))
					enqueue(RouteCommand(2))
					enqueue(ResetCommand())
					enqueue(StandCommand())
					enqueue(StopCommand())
				} else {
					// The extra action gets likelier as mood falls. Mood 0.75 gives sqrt(0.25) =
					// 0.5, so it plays about half the time; mood 1 gives 0, which never exceeds
					// nextFloat.
					val playAction = sqrt(1f - mood.value()) > rnd().nextFloat()
					val lineOffset = actor.worldX - lineStart.values()[0]
					// Example: offset 200 walks with WalkCommand(1), offset -200 with
					// WalkCommand(2); both then restart the line. Within ±125 the actor keeps
					// digging on the spot.
					if (lineOffset > 0 && Math.abs(lineOffset) > 125) {
						if (playAction)
							enqueue(ActionCommand(5))
						enqueue(WalkCommand(1))
						enqueue(BeginLineCommand())
						enqueue(DigCommand(10))
					} else if (lineOffset < 0 && Math.abs(lineOffset) > 125) {
						if (playAction)
							enqueue(ActionCommand(5))
						enqueue(WalkCommand(2))
						enqueue(BeginLineCommand())
						enqueue(DigCommand(10))
					} else {
						if (playAction) {
							// When the action plays, the 140-unit dig is split as 75 + 65 around
							// it.
							enqueue(DigCommand(75))
							enqueue(ActionCommand(5))
							enqueue(DigCommand(65))
						} else {
							enqueue(DigCommand(140))
						}
					}
				}
			} else {
				// Not yet digging: remove the back shovel, play action 1 and start a line. The
				// short 10-unit dig leaves the dig loop playing for the next call.
				enqueue(ShowSpadeCommand(false))
				enqueue(ActionCommand(1))
				enqueue(BeginLineCommand())
				enqueue(DigCommand(10))
			}

			1 -> {
				enqueue(ShowSpadeCommand(false))
				enqueue(ActionCommand(1))
				enqueue(BeginLineCommand())
				enqueue(DigCommand(10))
				// Values 0 to 3 select which ending DigDeepCommand chains.
				val depth = rnd().nextInt(4)
				enqueue(DigDeepCommand(depth))
				enqueue(MoveCommand(digType, MoveCommand.MoveType.MOVE))
				enqueue(RouteCommand(2))
				enqueue(ResetCommand())
				enqueue(StandCommand())
				enqueue(StopCommand())
			}
		}

	}

	override fun doStart() {
		var offset = Vec2(0f)
		digType = listOf(36, 20).random()
		if (digType == 20) {
			// For point 20 the offset is the difference between points 20 and 3, scaled by 0.99.
			// The same offset is reused by the MOVE_OFFSET command below.
			offset = path().point(digType).location().minus(path().point(3).location()).scale(.99f)
			digPosition = path().point(digType).location().offset(offset)
		} else
			digPosition = path().point(digType).location()
		// Flag 1 places the actor at the dig spot immediately instead of queueing the walk there.
		if (hasFlag(1)) {
			placeAt(digPosition)
			if (digType == 20)
				setMode(2)
		} else {
			// One start in five plays the intro trip before walking to the dig spot.
			if (rnd().nextInt(5) == 0) {
				queueIdle()
				queueIntro(digType)
				enqueue(ShowSpadeCommand(true))
				enqueue(SitCommand())
			} else {
				enqueue(ShowSpadeCommand(true))
				queueIdle()
			}
			if (mood.isLow() && !attachments().hasAttachments())
				enqueue(ActorScene.ActionCommand())
			// Point 20 is reached via route 3 plus an offset move; point 36 is routed to directly.
			if (digType == 20) {
				enqueue(RouteCommand(3))
				val command = MoveCommand(digType, MoveCommand.MoveType.MOVE_OFFSET)
				command.setOffset(offset)
				enqueue(command)
			} else
				enqueue(RouteCommand(digType))
			enqueue(StopMoveCommand())
		}
		super.doStart()
		// Subscribed only after the base start; doDispose removes this subscription.
		events().subscribe("rain", this)
	}

	override fun doUpdate(timeMs:Long) {
		super.doUpdate(timeMs)
		val hole = getHoleSpine()
		if (fadeOut && hole != null)
			// Alpha drops 1/9 per second, so a full fade from 1 takes 9 seconds. A 16 ms frame
			// subtracts about 0.0018.
			hole.alpha -= timeMs / 1000f / 9f
	}

	override fun onEvent(event:EventListeners.Event) {
		if (event.getType() == "rain") {
			rainStarted = true
			// Switches to run mode at once; nextActions then queues the exit on its next call.
			enqueue(SetModeCommand("run"))
		}
	}

	// Plays a sound for every "snd_" event of the track
	private fun attachListener(t:SpineTrackEntry?) {
		// Only events on track 5 qualify. The prefix is replaced by a file name, e.g. "snd_dig"
		// plays "dig.ogg".
		if (t != null)
			t.setListener { _, track, _, eventName ->
				if (track == 5 && eventName.startsWith("snd_")) {
					sounds().play(eventName.substring("snd_".length) + ".ogg")
				}
			}
	}

	override fun doInit() {
		super.doInit()
		addSpineActor("chest", "animation", 1f)
		addSpineActor("shovel", "animation", 1f)
		// The hole actor uses the actor's scale; the chest and shovel use scale 1.
		holeActor = addSpineActor("diging_add", trackNames[2], actor.scale)
		holeActor?.setZOrder(1)
	}

	override fun getTurnAnimation(walkAnim:String, z:Boolean):String? {
		// The dig loop and the sweat clip turn with animNames[4]. Other clips in this scene use
		// "rotation/0", and anything else defers to the base class. When z is false the result is
		// null.
		return if (walkAnim == animNames[0] || walkAnim == animNames[5])
			if (z) animNames[4] else null
		else if (walkAnim in animNames)
			if (z) "rotation/0" else null
		else
			super.getTurnAnimation(walkAnim, z)
	}

	/**
	 * Front and back both attach under the name "shovel", so hiding either one detaches that name.
	 */
	private fun setShovelFront(v:Boolean) {
		if (v == shovelFrontShown)
			return
		shovelFrontShown = v
		if (v) {
			// The shovel is placed at (-65, 55) shifted by -130.
			val pos = Vec2(-65f, 55f).shift(-130f)
			attachments().attach(1, 0, "shovel", null, 0f, 1f, pos, Vec2(0f), 0f, 130f)
		} else
			attachments().detach("shovel")
	}

	private fun setShovelBack(v:Boolean) {
		if (v == shovelBackShown)
			return
		shovelBackShown = v
		if (v) {
			val pos = Vec2(-65f, 55f).shift(-130f)
			attachments().attach(0, 0, "shovel", null, 0f, 1f, pos, Vec2(0f), 0f, 130f)
		} else
			attachments().detach("shovel")
	}

	private fun showChest(v:Boolean) {
		if (v == chestShown)
			return
		chestShown = v
		if (v) {
			attachments().attach(0, 2, "chest", null, 0f, 1f, Vec2(0f, 10f))
		} else
			attachments().detach("chest")
	}

	/**
	 * The intro goes to route 3 for point 20 and route 34 otherwise, plays action 16, returns via
	 * route 2, stands and waits 1000.
	 */
	private fun queueIntro(n:Int) {
		if (mood.isLow() && !attachments().hasAttachments())
			enqueue(ActorScene.ActionCommand())
		if (n == 20)
			enqueue(RouteCommand(3))
		else
			enqueue(RouteCommand(34))
		enqueue(StopMoveCommand())
		enqueue(ActionCommand(16))
		enqueue(RouteCommand(2))
		enqueue(ResetCommand())
		enqueue(StandCommand())
		enqueue(WaitCommand(1000))
	}

	/**
	 * Loops the dig clip and accelerates along the facing direction. It completes once x has moved
	 * distance units, or on rain or timeout.
	 */
	inner class DigCommand(private val distance:Int) : ScriptCommand() {
		private val label = "digs($distance)"

		override fun describe() = label

		override fun start() {
			digPosition = position()
			val t = animator().playAnimation(0, animNames[0], true)
			attachListener(t)
		}

		override fun update(timeSec: Float) {
			val digDirection = directionSign().roundToInt()
			val speed = walker().speed()
			// While the speed provider returns 0, the actor decelerates at a fixed 6 so it halts
			// between strokes.
			val acceleration = if (speed > 0) motion().acceleration() else 6f
			motion().accelerate(Vec2(speed * digDirection, 0f), acceleration, timeSec)
			// Only horizontal travel counts. Example: starting at x 100 with distance 10 completes
			// at x 110 or x 90.
			val dug = Math.abs(actor.worldX - digPosition.values()[0])
			if (rainStarted || elapsed() > 180 || dug >= distance)
				complete()
		}
	}

	inner class BeginLineCommand : ScriptCommand() {
		private val label = "beginLine"

		override fun describe() = label

		override fun start() {
			// Completes in the same call, so the next command runs right away.
			lineStart = position()
			complete()
		}
	}

	/**
	 * Plays the hole dig on the actor and the hole spine together, then chains one ending chosen
	 * by step.
	 */
	inner class DigDeepCommand(private val step: Int) : ScriptCommand() {
		private val label = "digDeep"

		override fun describe() = label

		override fun start() {
			val t = animator().playAnimation(0, animNames[6], false)
			attachListener(t)
			holeActor?.direction = actor.direction
			// A zero mix makes the hole animation start without blending from its previous track.
			getHoleSpine()?.defaultMix = 0f
			getHoleSpine()?.setAnimation(0, trackNames[0], false)
			// 0 climbs out, 1 throws out oil, 2 throws out the shovel and shows the chest, 3
			// leaves the shovel in the hole.
			when (step) {
				0 -> t?.runOnComplete { finishClimbOut() }
				1 -> t?.runOnComplete { finishThrowOut() }
				2 -> t?.runOnComplete { finishClimbOutShovel() }
				3 -> t?.runOnComplete { finishHoleShovel() }
			}
		}

		override fun update(timeSec: Float) {
			// Each frame the hole follows the actor, 4 units higher in y.
			holeActor?.isVisible = true
			holeActor?.worldX = actor.worldX
			holeActor?.worldY = actor.worldY + 4f
			holeActor?.worldZ = actor.worldZ
			simpleStateUpdateWaitTrack(0, timeSec) {
				finishDig()
			}
		}

		private fun finishClimbOut() {
			animator().playAnimation(0, animNames[10], false)
			setShovelBack(false)
		}

		private fun finishThrowOut() {
			animator().playAnimation(0, animNames[7], false)
			animator().playAnimation(0, animNames[15], false, true)
			getHoleSpine()?.setAnimation(0, trackNames[2], false)
			setShovelBack(false)
		}

		/**
		 * Runs when track 0 finishes. It starts the hole fade and shows the props that step needs.
		 */
		private fun finishDig() {
			fadeOut = true
			when (step) {
				2 -> showChest(true)
				3 -> {
					setShovelBack(true)
					setShovelFront(true)
				}
			}
		}

		private fun finishClimbOutShovel() {
			val entry = animator().playAnimation(0, animNames[9], false)
			attachListener(entry)
			animator().playAnimation(0, animNames[12], false, true)
			animator().playAnimation(0, animNames[14], false, true)
			setShovelBack(false)
		}

		private fun finishHoleShovel() {
			val entry = animator().playAnimation(0, animNames[8], false)
			attachListener(entry)
			animator().playAnimation(0, animNames[11], false, true)
			val holeEntry = animator().playAnimation(0, animNames[13], false, true)
			attachListener(holeEntry)
		}
	}

	inner class TreasureCommand : ScriptCommand() {
		private val label = "treasure"

		override fun describe() = label

		override fun start() {
			// The chest appears only after this clip ends on track 0.
			animator().playAnimation(0, animNames[2], false)
		}

		override fun update(timeSec: Float) {
			simpleStateUpdateWaitTrack(0, timeSec) {
				finishTreasure()
			}
		}

		private fun finishTreasure() {
			showChest(true)
		}
	}

	/**
	 * Completes immediately after toggling the back shovel.
	 */
	inner class ShowSpadeCommand(private val visible:Boolean) : ScriptCommand() {
		private val label = "showSpade($visible)"

		override fun describe() = label

		override fun start() {
			setShovelBack(visible)
			complete()
		}
	}

	inner class ActionCommand(private val index: Int) : ScriptCommand() {
		private val label = "action($index)"

		override fun describe() = label

		override fun start() {
			// The index goes straight into animNames, so it must stay below 17.
			animator().playAnimation(0, animNames[index], false)
		}

		override fun update(timeSec:Float) {
			simpleStateUpdateWaitTrack(0, timeSec)
		}
	}

	companion object {
		/**
		 * The only way to construct the scene.
		 */
		fun create(actor: SpineActor, mood: Mood) = GrandpaDigging(actor, mood)
	}
}
