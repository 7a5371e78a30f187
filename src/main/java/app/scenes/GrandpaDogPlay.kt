/*
 * Runs a game of fetch between this actor and the dog, with a stick thrown into the dog's mouth or
 * over to a spot, sausages fed one at a time, and a pat on the head at the end. onActivate posts
 * the start events and creates the stick and sausage item actors, and onStick walks the actor to
 * spot 1 and aims its targeting at the dog. onStop then polls every 100 ms and, each time the
 * dog's fetch action is done, chooses the next move from the x distance to the dog and the
 * remaining sausage count, queuing commands here and posting events for the dog's script. The
 * inner commands share progress, stickThrown and sausageCount with the scene, and both throw
 * commands use updateStick before the stick leaves the hand. onDetach cancels the fetch events,
 * posts the finish event and disposes both item actors.
 */
package app.scenes

import animation.TrackParams
import fl.SpineActor
import movement.DogIdleCommand
import movement.DogWaitCommand
import movement.ScriptCommand
import movement.GoCommand
import movement.WaitCommand
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import rc.MathUtil
import rc.Vec2
import up.Mood
import xp.ActorMotion
import xp.SpotTargeting
import zp.Terrain
import events.EventListeners
import app.dog.DogFetch
import vb.colorTransform
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.random.nextInt

class GrandpaDogPlay(
    actor: SpineActor,
    private val mood: Mood,
    level: Int
) : ActorScene("grandpa_dog_play", actor, level) {
    companion object {
        /**
         * The starting sausage count is drawn from this inclusive range, and both SausageAction
         * and every throw command take one from it when they start.
         */
        private val SAUSAGE_COUNT_RANGE: IntRange = 3..5
        private val CHASE_OFFSET = Vec2(-45f, 0f)
        val SAUSAGE_PICKUP_OFFSET = Vec2(45f, 5f)
        val STICK_THROW_START = Vec2(-95f, -83f)
        val STICK_THROW_END = Vec2(-36f, 70f)
        val STICK_OFFSET = Vec2(-45f, -0.0f)
        val CATCH_THROW_ROTATION = Vec2(-37f, -397f)
        val STICK_SCALE = Vec2(0.75f, 0.75f)
        val HEAD_OFFSET = Vec2(-9f, 5f)
        /**
         * Works out to -9 + -90 = -99.
         */
        val EAT_OFFSET_X = HEAD_OFFSET.data[0] + -90f
        /**
         * Start and end rotation of the over-the-spot throw in degrees, interpolated by progress
         * and turned into radians with 0.017453292.
         */
        val THROW_OVER_ROTATION = Vec2(143f, -540f)
    }

    /**
     * Fraction of the stick's flight, from 0 to 1, shared by the throw commands.
     * ThrowInMouthAction.start resets it, and a nonzero value while the stick is not in flight
     * means the throw has finished.
     */
    private var progress = 0f
    /**
     * Set by the "stick" animation event on track 5. Cleared when the flight ends or when the dog
     * reports the stick returned.
     */
    private var stickThrown = false
    var endRequested: Boolean = false
    var stickActor: SpineActor? = null
        private set
    var sausageActor: SpineActor? = null
        private set
    private var sausageCount: Int = random.nextInt(SAUSAGE_COUNT_RANGE)
    private var highlighted = true

    /**
     * Cancels pending "dog_fetch" events before posting the finish event, so the dog's script is
     * told the game is over after the scene leaves.
     */
    override fun onDetach() {
        eventBus.cancel("dog_fetch")
        eventBus.post(EventListeners.Event("dog_fetch_finish", this))
        stickActor?.dispose()
        sausageActor?.dispose()
    }

    /**
     * Polls every 100 ms. For example, with the dog 250 units away a coin flip picks the mouth
     * throw or a sausage, while a near dog with sausages left either returns to its start or gets
     * a throw-over.
     */
    override fun onStop() {
        val dog = dogFetch
        if (dog == null) {
            scheduleNext(100L)
            return
        }
        // An end request queues the closing sequence, petting first only when the dog is near, and polls no more.
        if (endRequested) {
            if (world.dog.isNear) {
                addCommand(PetHeadAction())
            }
            addCommand(EndGameAction())
            addCommand(GoCommand(2, Vec2()))
            addCommand(DogIdleCommand())
            addCommand(ActorMotion.IdleCommand())
            addCommand(WaitCommand())
            return
        }
        if (!dog.isActionDone()) {
            scheduleNext(100L)
            return
        }
        if (abs(actor.worldX - dog.actor.worldX) > 200f) {
            when (random.nextInt(2)) {
                0 -> {
                    addCommand(ThrowInMouthAction())
                    addCommand(DogWaitCommand(false))
                    eventBus.post(EventListeners.Event("dog_fetch_jump", this))
                }
                1 -> {
                    addCommand(SausageAction())
                    addCommand(DogWaitCommand(false))
                    eventBus.post(EventListeners.Event("dog_fetch_sausage", this))
                }
            }
        } else if (sausageCount > 0) {
            when (random.nextInt(2)) {
                // This branch queues no command here, so the scene simply polls again while the
                // dog's script moves.
                0 -> eventBus.post(EventListeners.Event("dog_fetch_go_to_initial", this))
                1 -> {
                    // Kotlin's nextInt(from, until) excludes the upper bound, so the overshoot
                    // lies in -120 to 119.
                    val over = random.nextInt(-120, 120)
                    addCommand(ThrowOverAction(over.toFloat()))
                    addCommand(DogWaitCommand(false))
                    eventBus.post(EventListeners.Event("dog_fetch_throwover_start", this, over))
                }
            }
        } else {
            // With no sausages left, the game ends with a pat on the head, and polls no more.
            eventBus.post(EventListeners.Event("dog_fetch_pet", this))
            addCommand(PetHeadAction())
            addCommand(EndGameAction())
            addCommand(GoCommand(2, Vec2()))
            addCommand(DogIdleCommand())
            addCommand(ActorMotion.IdleCommand())
            addCommand(WaitCommand())
            return
        }
        scheduleNext(100L)
    }

    /**
     * A missing fetch script, or a dog visible on the road, makes the dog restart its script once
     * its actor is ready. Both items are created at scale 0.78124994.
     */
    override fun onActivate() {
        super.onActivate()
        eventBus.post(EventListeners.Event("dog_fetch", this, currentLevel, true))
        eventBus.post(EventListeners.Event("dog_fetch_start", this, currentLevel))
        if (dogFetch == null || !isOnRoadAndVisible) {
            dogScript.onActorReady { _ -> resetScene() }
        }
        stickActor = createItem("stick", "animation", 0.78124994f) { playStickIdle(it) }
        sausageActor = createItem("sosiska", "animation", 0.78124994f) { playSausageIdle(it) }
    }

    override fun onStick() {
        // While the dog is fetching, the scene ends unless the actor is at spot 2 or the dog is on
        // the road and visible.
        if (dogFetch != null && !isAtSpot(2) && !isOnRoadAndVisible) {
            finish()
            return
        }
        // Already at spot 1: it snaps there with a 30-unit offset. Otherwise it stops, may play an
        // action when happy and targeting is idle, and walks to spot 1 offset by (0, 30) with a
        // stop at the end.
        if (isAtSpot(1)) {
            placeAtSpot(1, 30f)
            setSpot(1)
        } else {
            stopMotion()
            if (mood.isHappy && !spotTargeting.isActive) {
                addCommand(ActorScene.ActionCommand())
            }
            addCommand(GoCommand(1, Vec2(0f, 30f)).apply { setStop(true) })
            addCommand(ActorMotion.SpotCommand(1))
        }
        spotTargeting.setTarget(SpotTargeting.Target.TARGET, dogScript)
    }

    /**
     * Finishes in start itself: it frees the gaze, hides the stick and tells the dog's script the
     * game is over.
     */
    inner class EndGameAction: ScriptCommand() {
        private val name = "endGame"
        override fun describe() = name

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
        }

        override fun start() {
            spotTargeting.setTarget(SpotTargeting.Target.RANDOM)
            stickActor?.isVisible = false
            eventBus.post(EventListeners.Event("dog_fetch_finish", this@GrandpaDogPlay))
            complete()
        }
    }

    inner class PetHeadAction: ScriptCommand() {
        private val name = "petHead"
        override fun describe() = name

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
        }

        /**
         * Plays the non-looping pet animation on track 0, and update leaves the timing to
         * simpleStateUpdateWaitTrack on that track.
         */
        override fun start() {
            spotTargeting.setTarget(SpotTargeting.Target.RANDOM)
            animator.play(0, TrackParams("dog/pet_the_dog", false, false, false, 1f))
        }
    }

    inner class SausageAction: ScriptCommand() {
        private val name = "sausage"
        override fun describe() = name

        override fun start() {
            sausageCount--;
            setHighlighted(true)
            // Zeroing all three velocity components keeps the actor in place during the sausage
            // animation.
            val velocity = body.velocity
            velocity.values[0] = 0f
            velocity.values[1] = 0f
            velocity.values[2] = 0f
            animator.setAnimation(0, "dog/sosiska", false)
        }

        // Once the sausage animation is done, the sausage shrinks and settles above the bone; true when settled.
        private fun updateSausage(delta: Float): Boolean {
            val track = spineAnimation.tracks[0]
            val sausage = checkNotNull(sausageActor)
            if (track == null || track.isComplete()) {
                val sausageBonePos = spineAnimation.getBonePosition("sosiska")
                if (sausage.isVisible) {
                    val scale = sausage.scale
                    sausage.scale =
                        (scale - 0.70312494f) * exp(-delta * 1f) + 0.70312494f
                    val y = sausage.worldY
                    val mouthY = sausageBonePos.data[1] + HEAD_OFFSET.data[1] + 6f
                    sausage.worldY = mouthY + (y - mouthY) * exp(-delta * 1f)
                    if (abs(sausage.scale - 0.70312494f) < 0.01f) {
                        return true
                    }
                } else {
                    setHighlighted(false)
                    sausage.isVisible = true
                    sausage.setWorldPositionXY(sausageBonePos.plus(HEAD_OFFSET))
                    sausage.worldZ = actor.worldZ
                }
            }
            return false
        }

        override fun update(delta: Float) {
            updateUntil(delta) { updateSausage(delta) }
        }
    }

    open inner class ThrowInMouthAction: ScriptCommand() {
        private val name = "throwInMouth"
        override fun describe() = name

        override fun start() {
            // When an end is requested, the command completes without spending a sausage.
            if (endRequested) {
                complete()
                return
            }
            sausageCount--
            progress = 0f
            stickThrown = false
            val track = animator.setAnimation(0, "dog/throw_stick", false, true)
            track?.setListener(::onStickEvent)
            val dog = checkNotNull(dogFetch)
            // The dog's event bus is cleared first, so onStickReturned is its only listener.
            dog.getEventBus().removeAll()
            dog.getEventBus().add(::onStickReturned)
        }

        private fun onStickEvent(state: SpineAnimationState, trackIndex: Int, entry: SpineTrackEntry, name: String) {
            // Only the "stick" event on track 5 launches the flight and shows the stick.
            if (trackIndex == 5 && name == "stick") {
                stickThrown = true
                stickActor?.isVisible = true
            }
        }

        private fun onStickReturned() {
            stickThrown = false
            stickActor?.isVisible = false
        }

        override fun update(delta: Float) {
            if (endRequested) {
                complete()
                return
            }
            if (stickThrown) {
                val dog = checkNotNull(dogFetch)
                val track = checkNotNull(dog.spine.tracks[0])
                // Time left until second 1 of the dog's track, divided by its time scale to give
                // real seconds. For example, trackTime 0.4 at timeScale 2 gives 0.3 s.
                val duration = 30f / 30f - track.trackTime
                val throwTime = duration / track.timeScale
                val start = Vec2(actor.worldX, actor.worldY).plus(STICK_THROW_START)
                // Subtracting (-36, 70) puts the target 36 units right of and 70 units below the
                // dog.
                val end = Vec2(dog.actor.worldX, dog.actor.worldY).minus(STICK_THROW_END)
                // Eases toward 1. With progress 0, a delta of 0.1 and a throwTime of 0.3, progress
                // becomes 0.333.
                progress += (1f - progress) * delta / throwTime
                val position = start.plus(end.minus(start).times(progress))
                val stick = checkNotNull(stickActor)
                stick.worldX = position.data[0]
                stick.worldY = position.data[1]
                stick.worldZ = actor.worldZ
                stick.scale = STICK_SCALE.data[0] + (STICK_SCALE.data[1] - STICK_SCALE.data[0]) * progress
                // Spins from -37 to -397 degrees over the flight.
                stick.rotation = (CATCH_THROW_ROTATION.data[0] + (CATCH_THROW_ROTATION.data[1] - CATCH_THROW_ROTATION.data[0]) * progress) * 0.017453292f
                if (progress >= 1f) {
                    stickThrown = false
                    stick.isVisible = false
                    eventBus.post(EventListeners.Event("dog_fetch_catch", this@GrandpaDogPlay))
                }
            } else if (progress > 1e-6f) {
                complete()
            } else {
                // The stick follows the hand until it is thrown. If the dog's current action is
                // already running, the command completes.
                val dog = dogFetch
                if (dog == null) {
                    updateStick(delta)
                } else {
                    val jump = dog.currentAction
                    if (jump != null && jump.isRunning) {
                        complete()
                    } else {
                        updateStick(delta)
                    }
                }
            }
        }
    }

    // Until frame 20 of the throw the stick follows the actor's hand with damping, then it is hidden.
    private fun updateStick(delta: Float) {
        val stick = checkNotNull(stickActor)
        val track = checkNotNull(spineAnimation.tracks[0])
        // normalize maps trackTime onto 0 to 20/30 s, so a value above 1 means past frame 20 at 30
        // fps. With exp(-4·delta), a delta of 0.1 leaves 67% of the gap to the hand.
        if (MathUtil.normalize(track.trackTime, 0f, 20 / 30f) > 1f) {
            stick.isVisible = false
        } else {
            val current = stick.getWorldPositionXY()
            val target = actor.getWorldPositionXY().plus(CHASE_OFFSET)
            val alpha = exp(-delta * 4f)
            stick.setWorldPositionXY(target.plus(current.minus(target).times(alpha)))
        }
    }

    /**
     * Reuses ThrowInMouthAction.start, but the flight is linear over one second and lands on the
     * ground line left of spot 5.
     */
    inner class ThrowOverAction(private val overshoot: Float): ThrowInMouthAction() {
        private val name = "throwOver"
        override fun describe() = name

        override fun update(delta: Float) {
            if (endRequested) {
                complete()
                return
            }
            if (stickThrown) {
                val start = Vec2(actor.worldX, actor.worldY).plus(STICK_THROW_START)
                // The spot position is copied, so the edits below leave the spot itself unchanged.
                // For example, a spot 5 x of 500 with an overshoot of 20 gives an end x of 440.
                val end = spotMap.getSpot(5).position.copy()
                end.data[0] -= 40f + overshoot
                end.data[1] = 0f
                progress += delta / 1f
                progress = min(max(progress, 0f), 1f)
                val position = start.plus(end.minus(start).times(progress))
                val stick = checkNotNull(stickActor)
                stick.worldX = position.data[0]
                stick.worldY = position.data[1]
                stick.worldZ = actor.worldZ
                stick.scale = STICK_SCALE.data[0] + (STICK_SCALE.data[1] - STICK_SCALE.data[0]) * progress
                stick.rotation = (THROW_OVER_ROTATION.data[0] + (THROW_OVER_ROTATION.data[1] - THROW_OVER_ROTATION.data[0]) * progress) * 0.017453292f
                if (progress >= 1f) {
                    stickThrown = false
                    complete()
                }
            } else {
                updateStick(delta)
            }
        }
    }

    /**
     * Null whenever the dog's current script is not a DogFetch.
     */
    private val dogFetch: DogFetch?
        get() = dogScript.currentScript as? DogFetch

    private val dogScript
        get() = world.dog

    /**
     * True only for a fetching dog on road terrain whose content alpha is at least 0.9.
     */
    private val isOnRoadAndVisible: Boolean
        get() {
            val dog = dogFetch
            return dog != null && dog.terrainType == Terrain.Type.ROAD && dogScript.content.alpha >= 0.9f
        }


    private fun resetScene() {
        dogScript.startScript()
    }

    private fun playStickIdle(it: SpineActor) {
        it.spineObject.setDefaultMix(0f)
        it.spineObject.setAnimation(0, "animation", true)
    }

    private fun playSausageIdle(it: SpineActor) {
        it.spineObject.setDefaultMix(0f)
        it.spineObject.setAnimation(0, "animation", true)
    }

    /**
     * Applies colour transform 1 or 0 to the actor's "sosiska" slot.
     */
    private fun setHighlighted(value: Boolean) {
        highlighted = value
        val transform = colorTransform(
            if (value) 1f
            else 0f
        )
        actorSpine.setSlotColorTransform("sosiska", transform)
    }

}
