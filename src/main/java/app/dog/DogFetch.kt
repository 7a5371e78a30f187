/*
 * Runs a dog through a fetch game by queuing command chains in reply to named events. onStart
 * attaches a stick skin part and resets the stick track. It then either snaps the dog to the first
 * path point or queues a walk there, and has the dog sit. onEvent turns each handled "dog_fetch_*"
 * event into movement commands plus the inner EatSausage, TakeStick, JumpAction and PutStick
 * commands, and a finish callback sets actionDone for callers polling isActionDone. holdingStick
 * links those commands to the "dog_fetch_catch" handler, which dispatches eventBus only while it
 * is set.
 */
package app.dog

import fa.Direction
import animation.TrackParams
import fl.SpineActor
import animals.VillageAnimalScript
import app.scenes.GrandpaDogPlay
import chance.Chance
import color.createAlphaTransform
import events.EventListeners.EventListener
import events.EventListeners.Event
import rc.MathUtil
import rc.Vec2
import movement.GoCommand
import movement.MoveCommand
import movement.PlayAnimationCommand
import movement.ScriptCommand
import movement.SetCollisionCommand
import movement.SetModeCommand
import movement.SetRunningCommand
import movement.StartMoveCommand
import movement.StopMoveCommand
import movement.WaitCommand
import rs.core.event.ChangeEvent
import script.refresh
import kotlin.math.exp

/**
 * Dog script for the fetch game.
 * Manages sausage eating, stick throwing, and catching.
 */
class DogFetch(dog: DogScript, initialFlags: Int = 0) : DogBaseScript(dog, initialFlags), EventListener<Event> {

    /**
     * Gates the catch handler. TakeStick and JumpAction set it, and onActionBegin and a successful
     * catch clear it, so repeated catch events dispatch eventBus once per hold.
     */
    private var holdingStick = false
    /**
     * Cleared when each queued sequence starts and set by that sequence's finish callback, so
     * false means a chain is still running.
     */
    private var actionDone = false
    /**
     * Dispatched once per accepted catch; outside code reaches it through getEventBus.
     */
    private val eventBus = ChangeEvent()
    /**
     * Rolled in "dog_fetch_go_to_initial" to choose between its two routes.
     */
    private val randomChance = Chance(1)
    /**
     * Mirrors the last value given to applySausageVisible.
     */
    private var sausageVisible = true

    fun getEventBus(): ChangeEvent = eventBus

    fun isActionDone(): Boolean = actionDone

    /** Eat sausage command. */
    inner class EatSausage : ScriptCommand() {
        private val name = "eatSausage"

        override fun describe(): String = name

        override fun start() {
            // Hides the scene's separate sausage actor and shows the sausage slot on the dog
            // instead; the safe call does nothing when no GrandpaDogPlay script is active.
            findDogPlay()?.sausageActor?.setVisible(false)
            applySausageVisible(visible = true)
            // Zeroing all three velocity components keeps the dog from sliding while the eat
            // animation plays.
            val velocity = physics.getVelocity()
            velocity.values[0] = 0f
            velocity.values[1] = 0f
            velocity.values[2] = 0f
            animation.setAnimation(0, TrackParams("idle/new/eat_sausage", false, false))
        }

        override fun update(dt: Float) {
            // Once track 0's animation ends, the callback hides the sausage slot again.
            simpleStateUpdateWaitTrack(0, dt) { applySausageVisible(visible = false) }
        }
    }

    /** Takes the stick. */
    inner class TakeStick : ScriptCommand() {
        private val name = "takeStick"

        override fun describe(): String = name

        /**
         * Setting holdingStick here lets the catch events raised in update be accepted.
         */
        override fun start() {
            holdingStick = true
            animation.play(0, "walk/stay", false, false)
            animation.play(2, DogScript.animationNames[2], false, false)
        }

        override fun update(dt: Float) {
            // Each frame the stick is eased toward the dog's position plus STICK_OFFSET. The
            // remaining gap is scaled by exp(-dt), so with dt = 0.5 about 61% of it stays,
            // regardless of frame rate.
            val track = spine.tracks[2]
            val stickActor = findStickActor()

            if (track != null && holdingStick && stickActor != null) {
                val stickPosX = stickActor.getWorldX()
                val dogPosX = actor.getWorldX()
                val offsetX = dogPosX + GrandpaDogPlay.STICK_OFFSET.data[0]
                val decay = exp(-1.0f * dt)
                stickActor.setWorldX(offsetX + (stickPosX - offsetX) * decay)

                val stickPosY = stickActor.getWorldY()
                val dogPosY = actor.getWorldY()
                val offsetY = dogPosY + GrandpaDogPlay.STICK_OFFSET.data[1]
                stickActor.setWorldY(offsetY + (stickPosY - offsetY) * decay)
                // Z is copied directly rather than eased, so the stick keeps the dog's depth.
                stickActor.setWorldZ(actor.getWorldZ())

                val trackTime = track.trackTime
                val trackDuration = track.trackDuration
                // Fraction of track 2 played so far, wrapped into 0..1 by the modulo.
                val normalizedTime = (trackTime / trackDuration) % 1.0f
                stickTrack.setWeight(MathUtil.lerp(normalizedTime, 0.45f, 12.4f / 24.0f))
                // When the derived weight passes 0.9999 a catch is raised. Only the first is acted
                // on, because the handler clears holdingStick.
                if (stickTrack.getWeight() > 0.9999f) {
                    this@DogFetch.onEvent(Event("dog_fetch_catch", this@DogFetch))
                }
            }

            // A catch is also raised when track 2 ends, so the hold is resolved even if the weight
            // threshold is never reached.
            simpleStateUpdateWaitTrack(2, dt) {
                this@DogFetch.onEvent(Event("dog_fetch_catch", this@DogFetch))
            }
        }
    }

    /** Jump action for catching stick. */
    inner class JumpAction : ScriptCommand() {
        private val name = "jump"

        override fun describe(): String = name

        override fun start() {
            // Zeroing the stick weight and applying the pose before setting holdingStick lets the
            // catch raised when the jump ends be accepted.
            animation.setAnimation(0, TrackParams("jump/default_head_stick", false, true))
            stickTrack.setWeight(0f)
            applyPose(getPose())
            holdingStick = true
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt) {
                this@DogFetch.onEvent(Event("dog_fetch_catch", this@DogFetch))
            }
        }
    }

    /** Puts the stick down. */
    inner class PutStick : ScriptCommand() {
        private val name = "putStick"

        override fun describe(): String = name

        override fun start() {
            animation.play(0, "walk/stay", false, false)
            animation.play(2, "idle/tracks/head_stick_down", false, false)
        }

        override fun update(dt: Float) {
            // checkNotNull throws IllegalStateException if track 2 is empty; start has just played
            // an animation there.
            val track = checkNotNull(spine.tracks[2])
            val trackTime = track.trackTime
            val trackDuration = track.trackDuration
            // The track's played fraction is clamped to 0..1 and mapped through MathUtil.lerp with
            // 0.55 and 0.45 to drive the stick weight.
            stickTrack.setWeight(MathUtil.lerp(((trackTime / trackDuration) % 1.0f).coerceIn(0f, 1f), 0.55f, 0.45f))
            val stickActor = findStickActor()
            // Once the weight drops below 0.5, the stick actor is placed at the pickup offset,
            // level and visible. This repeats every later frame, so the stick stays pinned there.
            if (stickActor != null && stickTrack.getWeight() < 0.5f) {
                val dogPosX = actor.getWorldX()
                // X follows the dog plus the offset, Y is taken from the offset alone, and Z sits
                // one unit in front of the dog.
                val offsetX = dogPosX + GrandpaDogPlay.SAUSAGE_PICKUP_OFFSET.data[0]
                stickActor.setWorldX(offsetX)
                stickActor.setWorldY(GrandpaDogPlay.SAUSAGE_PICKUP_OFFSET.data[1])
                stickActor.setWorldZ(actor.getWorldZ() + 1f)
                stickActor.setRotation(0f)
                stickActor.setVisible(true)
            }

            // The weight is reset to 0 when the put-down animation finishes.
            simpleStateUpdateWaitTrack(2, dt) {
                stickTrack.setWeight(0f)
            }
        }
    }

    /**
     * Subscribes to eight event types; onDetach removes this listener again.
     */
    override fun registerListeners() {
        events.addListener("dog_fetch", this)
        events.addListener("dog_fetch_finish", this)
        events.addListener("dog_fetch_sausage", this)
        events.addListener("dog_fetch_jump", this)
        events.addListener("dog_fetch_catch", this)
        events.addListener("dog_fetch_throwover_start", this)
        events.addListener("dog_fetch_go_to_initial", this)
        events.addListener("dog_fetch_pet", this)
    }

    override fun onStart() {
        if (!spine.isVisible()) {
            show()
        }
        setCollisionEnabled(false)
        applySausageVisible(false)
        actionDone = false

        // The scale argument divides STICK_SCALE's second value by the dog's scale. For example,
        // 1.0 on a dog at 0.5 gives 2, cancelling the dog's own scaling.
        spine.attachSkinPart(
            "Stick-stick",
            "Stick/stick",
            0f,
            GrandpaDogPlay.STICK_SCALE.data[1] / actor.getScale(),
            -20f,
            0f,
            0f,
            0f,
            0f,
            0f,
            true,
            "stick"
        )

        stickTrack.setWeight(0f)
        applySausageVisible(false)
        stickTrack.setEnabled(true)
        spineRoot().refresh()

        // When flag bit 1 is set, the dog is placed directly at the first path point, 30 units up
        // in Z, with velocity and animation cleared. Otherwise it walks there, stopping on
        // arrival.
        if ((getFlags() and 1u) != 0u) {
            val pathPoint = path[0].getPosition()
            actor.setWorldX(pathPoint.coords[0])
            actor.setWorldZ(pathPoint.coords[1] + 30f)
            val velocity = physics.getVelocity()
            velocity.values[0] = 0f
            velocity.values[1] = 0f
            velocity.values[2] = 0f
            animation.clear()
            setAnimState(2)
        } else {
            addCommand(StartMoveCommand(true))
            addCommand(GoCommand(5, Vec2(0f, 30f)))
            addCommand(SetModeCommand("walk"))
            val pathPoint = path[0].getPosition()
            val walkToScene = GoCommand(Vec2(pathPoint.coords[0], pathPoint.coords[1] + 30f))
            walkToScene.setStop(true)
            addCommand(walkToScene)
        }
        // Both branches end the same way: a sit, a one-second delay, then actionDone is set.
        addCommand(PlayAnimationCommand("sit/start", true))
        delay(1000)
        addFinishCallback { actionDone = true }
    }

    override fun onActivate() {
        // Restores the stick skin, and asks the scene to end if the stick track is still active.
        spine.setSkinPart("stick", "Stick-stick")
        val dogPlay = findDogPlay()
        if (stickTrack.isActive() && dogPlay != null) {
            dogPlay.endRequested = true
        }
    }

    override fun onStop() {}

    override fun onDetach() {
        events.removeListener(this)
    }

    /**
     * Clears holdingStick whenever an action begins; only TakeStick and JumpAction set it back.
     */
    override fun onActionBegin(action: ScriptCommand) {
        holdingStick = false
        super.onActionBegin(action)
    }

    override fun onEvent(event: Event) {
        when (event.type) {
            "dog_fetch_sausage" -> {
                actionDone = false
                addCommand(WaitCommand(1000))
                addCommand(SetRunningCommand(true))
                addCommand(SetModeCommand("walk"))
                // Runs to the eating spot at EAT_OFFSET_X after a one-second wait, then plays
                // EatSausage.
                addCommand(GoCommand(1, Vec2(GrandpaDogPlay.EAT_OFFSET_X, 27f)))
                addCommand(EatSausage())
                addFinishCallback { actionDone = true }
            }
            "dog_fetch_catch" -> {
                // Ignored unless a stick is held. Otherwise it notifies eventBus once, ends the
                // hold and sets the stick weight to full.
                if (holdingStick) {
                    eventBus.dispatch()
                    holdingStick = false
                    stickTrack.setWeight(1f)
                }
            }
            "dog_fetch_jump" -> {
                // Waits 1.5 seconds, jumps, runs back to (-90, 27) with collision off, and puts
                // the stick down.
                actionDone = false
                addCommand(WaitCommand(1500))
                addCommand(JumpAction())
                addCommand(SetRunningCommand(true))
                addCommand(GoCommand(1, Vec2(-90f, 27f)))
                addCommand(SetRunningCommand(false))
                addCommand(SetCollisionCommand(false))
                addCommand(PutStick())
                addFinishCallback { actionDone = true }
            }
            "dog_fetch_finish" -> {
                // The skin is always restored, but the script finishes only if the stick track is
                // active.
                spine.setSkinPart("stick", "Stick-stick")
                if (stickTrack.isActive()) {
                    stickTrack.setEnabled(false)
                    stickTrack.setWeight(0f)
                    finish()
                }
            }
            "dog_fetch_go_to_initial" -> {
                actionDone = false
                // The stick is released for the walk back and held again after the final sit.
                addCommand(SetStickHeldCommand(false))
                // A successful roll takes a longer route (offset move, grab, look, turn right,
                // start moving). Otherwise the dog only grabs, looks and resets its head state.
                // Both routes then share the same closing moves.
                if (randomChance.roll()) {
                    val moveToStart = MoveCommand(1, MoveCommand.MoveType.MOVE_OFFSET)
                    moveToStart.setOffset(Vec2(0f, 27f))
                    addCommand(moveToStart)
                    addCommand(GrabCommand())
                    addCommand(LookAtStickCommand())
                    addCommand(VillageAnimalScript.TurnAction(Direction.RIGHT))
                    addCommand(StartMoveCommand(true))
                } else {
                    addCommand(GrabCommand())
                    addCommand(LookAtStickCommand())
                    addCommand(SetHeadStateCommand(0))
                }
                val moveToSit = MoveCommand(5, MoveCommand.MoveType.MOVE_OFFSET)
                moveToSit.setOffset(Vec2(0f, 30f))
                addCommand(moveToSit)
                addCommand(GrabCommand())
                addCommand(LookAtStickCommand())
                addCommand(VillageAnimalScript.TurnAction(Direction.LEFT))
                addCommand(StopMoveCommand())
                val finalMove = MoveCommand(0, MoveCommand.MoveType.MOVE_OFFSET)
                finalMove.setOffset(Vec2(0f, 30f))
                addCommand(finalMove)
                addCommand(PlayAnimationCommand("sit/start", true))
                addCommand(SetStickHeldCommand(true))
                addFinishCallback { actionDone = true }
            }
            "dog_fetch_throwover_start" -> {
                actionDone = false
                addCommand(WaitCommand(750))
                addCommand(SetStickHeldCommand(false))
                addCommand(GrabCommand())
                addCommand(LookAtStickCommand())
                addCommand(SetHeadStateCommand(0))
                val moveToSit = MoveCommand(23, MoveCommand.MoveType.MOVE_OFFSET)
                moveToSit.setOffset(Vec2(0f, 30f))
                addCommand(moveToSit)
                addCommand(StopMoveCommand())
                val moveToThrow = MoveCommand(5, MoveCommand.MoveType.MOVE_OFFSET)
                // The event value is negated into the X offset of the move toward the stick. For
                // example, a value of 120 gives an offset of (-120, 30).
                moveToThrow.setOffset(Vec2(-event.value, 30f))
                addCommand(moveToThrow)
                // After taking the stick, the dog returns to the start at (-90, 27) and puts it
                // down, as in the jump sequence.
                addCommand(TakeStick())
                addCommand(SetStickHeldCommand(true))
                addCommand(SetHeadStateCommand(1))
                val moveToSit2 = MoveCommand(23, MoveCommand.MoveType.MOVE_OFFSET)
                moveToSit2.setOffset(Vec2(0f, 30f))
                addCommand(moveToSit2)
                addCommand(SetRunningCommand(true))
                val moveToStart = MoveCommand(1, MoveCommand.MoveType.MOVE_OFFSET)
                moveToStart.setOffset(Vec2(-90f, 27f))
                addCommand(moveToStart)
                addCommand(SetRunningCommand(false))
                addCommand(SetCollisionCommand(false))
                addCommand(PutStick())
                addFinishCallback { actionDone = true }
            }
            "dog_fetch_pet" -> {
                // Releases the stick around the petting command. Unlike the other handlers it
                // leaves actionDone unchanged and adds no finish callback.
                addCommand(SetStickHeldCommand(false))
                addCommand(PetCommand())
                addCommand(SetStickHeldCommand(true))
            }
        }
    }

    private fun applySausageVisible(visible: Boolean) {
        sausageVisible = visible
        // Full or zero alpha on the dog's sausage slot, so the sausage is either fully shown or
        // fully hidden.
        val slotAlpha = if (sausageVisible) 1.0f else 0.0f
        val alphaTransform = createAlphaTransform(slotAlpha)
        spineObject().setSlotColorTransform("Dog_profile-sausage_1", alphaTransform)
    }

    private fun findDogPlay(): GrandpaDogPlay? {
        // Returns null when the controller's script is not a GrandpaDogPlay, which is why each
        // caller uses a safe call.
        return dog.actionController.script as? GrandpaDogPlay
    }

    private fun findStickActor(): SpineActor? {
        return findDogPlay()?.stickActor
    }
}
