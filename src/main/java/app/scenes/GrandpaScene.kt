/*
 * Base for the grandpa scripts. It picks the home-in and home-out animation pairs for the actor
 * and the house, and falls back to default names whenever an animation is missing from the
 * skeleton. In home-in variant 2 the pig comes out of the door, and the pig is hidden again when
 * the exit-home command ends or the scene is disposed. The class also supplies commands for the
 * umbrella and the stretch, overrides timing for mixes, transitions and track speed, and lists the
 * slot names used for colouring.
 */
package app.scenes

import fa.Direction
import config.BuildFlags
import fl.SpineActor
import app.grandpa.VillageLifePart
import kotlin.random.Random
import movement.ScriptCommand
import rs.lib.mp.spine.SpineObject
import up.GrandpaAnimations
import xp.ActorScript

abstract class GrandpaScene(
    id: String,
    actor: SpineActor,
    type: Int
) : ActorScript(id, actor, type) {

    /**
     * Read only by getHomeOutAnimations and written only through setVariant. The default 0 falls
     * into the else branch, which uses the third home-out name.
     */
    private var variant = 0
    /**
     * Read once at construction; getTimeScale returns it for every track and house animation
     * played here.
     */
    private val speedFactor: Float = BuildFlags.getSpeedFactor()
    private val pig = grandpaActor.pigActor
    protected val villageLifePart: VillageLifePart = grandpaActor

    private val pigSpine: SpineObject
        get() = pig.spine

    private fun hidePig() {
        pig.isVisible = false
    }

    /**
     * Returns 0, 1 or 2. Subclasses may override it, for example to force one home-in variant.
     */
    protected open fun pickVariant(): Int = getRandom().nextInt(3)

    fun setVariant(variant: Int){
        this.variant = variant
    }

    override fun getHomeOutAnimations(flag: Boolean): Pair<String, String> {
        // Variant 1 maps to home-out index 0, variant 2 to index 1, and any other value to index
        // 2.
        val animation = when (variant){
            1 -> GrandpaAnimations.getHomeOut()[0]
            2 -> GrandpaAnimations.getHomeOut()[1]
            else -> GrandpaAnimations.getHomeOut()[2]
        }

        // If the skeleton lacks the chosen name, the generic "home_out" is used. The house
        // animation below then falls through to "open_home_out".
        val s = if (!getActorSpine().getState().hasAnimation(animation)) "home_out" else animation

        // The house animation follows the actor animation actually kept, not the variant, so a
        // fallback actor animation never gets a mismatched happy or sad door.
        val s2 = if (s == GrandpaAnimations.getHomeOut()[0]) {
            "open_home_out_happy"
        } else if (s == GrandpaAnimations.getHomeOut()[1]) {
            "open_home_out_sad"
        } else {
            "open_home_out"
        }
        val houseAnimation = if (grandpaActor.getHouseSpine().hasAnimation(s2)) s2 else "open_home_out"
        return Pair(s, houseAnimation)
    }

    override fun playHomeIn(flag: Boolean) {
        setActorDirection(Direction.RIGHT)
        // In simple mode the variant is always 0, which gives a duration of 1.0 and the default
        // animation pair.
        val variant = if (this.getRig().isSimpleMode()) 0 else pickVariant()
        val s = getHomeInAnimations(variant)
        val duration = when (variant) {
            1 -> 3.0f
            // 286 / 30 is about 9.53 seconds.
            2 -> 286 / 30.0f
            else -> 1.0f
        }
        setHomeInDuration(duration)
        val track1 = getTrackPlayer().setTrackAnimation(0, s.first, false, flag)
        val track2 = grandpaActor.getHouseSpine().playAnimation(s.second, getTimeScale())
        // The actor and house tracks are linked only when both plays returned an entry.
        if (track1 != null && track2 != null) {
            getLinkedTracks().add(Pair(track1, track2))
        }

        if (variant == 2) {
            pig.isVisible = true
            pig.direction = Direction.LEFT
            pig.isFlipX = false
            pig.worldX = actor.worldX
            pig.worldY = actor.worldY
            // checkNotNull throws if the house spine has no actor. The pig is placed one unit
            // above the house in Z.
            pig.worldZ = checkNotNull(grandpaActor.getHouseSpine().getActor()).worldZ + 1f
            pigSpine.isPlaying = true
            val sid: Int = getRandom().nextInt(3, 6)
            // The delay is 120 * 1000 / 30 = 4000 ms. nextInt(3, 6) picks sound 3, 4 or 5.
            getSoundPlayer().playDelayed(120 * 1000L / 30L, "pig$sid.ogg")
            val doorAnimation = listOf("scene/open_door", "scene/open_door2").random(Random)
            val openDoorForSecondTime = pigSpine.setAnimation(0, doorAnimation, false, true)
            openDoorForSecondTime.timeScale = getTimeScale()
            // The pig hides itself once the door animation completes. That animation is also
            // linked to the actor track when one exists.
            openDoorForSecondTime.runOnComplete { hidePig() }
            if (track1 != null) {
                getLinkedTracks().add(Pair(track1, openDoorForSecondTime))
            }
            pigSpine.update(0.0f)
        }
        grandpaActor.getHouseSpine().play("idle", 1.0f, true)
    }


    override fun getMixDuration(cur: String, next: String): Float {
        // With zero mix, the umbrella close starts without blending from the previous animation.
        if (next == "umbrella/end_left") return 0.0f
        return super.getMixDuration(cur, next)
    }

    protected fun addUmbrellaOverlay(): Unit {
        addProp("umbrella", "animation", 1.0f)
    }

    override fun doDispose() {
        super.doDispose()
        pig.isVisible = false
        getRig().removeAttachment("umbrella")
    }

    override fun getTimeScale(): Float = speedFactor

    override fun doUpdate(time : Long) {
        super.doUpdate(time)
        // While the exit-home command runs, hide the pig once track 0 is gone or complete
        if (getCommandQueue().getCurrentCommandClass() == ActorScript.ExitHomeCommand::class) {
            val trackEntry = getAnimator().getTracks()[0]
            if (trackEntry == null) {
                pig.isVisible = false
                // Without a track 0 there is nothing to wait for, so the command is skipped rather
                // than left running.
                getCommandQueue().skipCurrent()
            } else if (trackEntry.isComplete()) {
                pig.isVisible = false
            }
        }
    }


    /**
     * Going to "walk/0" from leaving the water or from any home-out animation inserts
     * "walk/start". Other targets from those states get null, and every other state defers to the
     * base class.
     */
    override fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        return when {
            cur == "swimming/get_out_of_water" -> {
                when (next) {
                    "walk/0" -> arrayOf("walk/start")
                    else -> null
                }
            }

            cur in GrandpaAnimations.getHomeOut() -> {
                when (next) {
                    "walk/0" -> arrayOf("walk/start")
                    else -> null
                }
            }
            else -> super.getTransitionAnimations(cur, next)
        }
    }

    override fun doInit() {
        super.doInit()
        pig.onReady { }
    }

    /**
     * start makes the actor visible and plays "umbrella/start_left" on track 0. update waits on
     * that track and passes attachUmbrella as the callback.
     */
    inner class UmbrellaOpenAction : ScriptCommand() {

        private val animationName = "umbrellaOpen"
        override fun describe(): String {
            return animationName
        }

        override fun update(f: Float) {
            simpleStateUpdateWaitTrack(0, f) { attachUmbrella(this@GrandpaScene) }
        }

        private fun attachUmbrella(scene: GrandpaScene) {
            scene.getRig().addAttachment(0, 0, "umbrella", null, 0.0f, 0.93f)
        }

        override fun start() {
            this@GrandpaScene.actor.isVisible = true
            this@GrandpaScene.getTrackPlayer().playTrackAnimation(0, "umbrella/start_left", false)
        }
    }

    /**
     * The umbrella attachment is removed before "umbrella/end_left" starts, and getMixDuration
     * gives that animation zero mix.
     */
    inner class UmbrellaCloseAction : ScriptCommand() {
        private val animationName = "umbrellaClose"
        override fun describe(): String {
            return animationName
        }

        override fun update(f: Float) {
            simpleStateUpdateWaitTrack(0, f)
        }

        override fun start() {
            this@GrandpaScene.actor.isVisible = true
            this@GrandpaScene.getRig().removeAttachment("umbrella")
            this@GrandpaScene.getTrackPlayer().playTrackAnimation(0, "umbrella/end_left", false)
        }
    }

    inner class StretchAction : ScriptCommand() {
        private val animationName = "stretch"
        override fun describe(): String {
            return animationName
        }

        override fun update(f: Float) {
            simpleStateUpdateWaitTrack(0, f)
        }

        override fun start() {
            this@GrandpaScene.actor.isVisible = true
            this@GrandpaScene.getTrackPlayer().playTrackAnimation(0, "stretch", false)
        }
    }


    /**
     * "walk/start" runs at 0.75 speed; every other animation keeps the base scale.
     */
    override fun getTrackTimeScale(track: Int, name: String): Float {
        if (name == "walk/start") return 0.75f
        return super.getTrackTimeScale(track, name)
    }

    /**
     * Adds the home-out names and the umbrella, run, joy and stretch names to the base set.
     */
    override fun getAnimationNames(): Set<String> {
        return super.getAnimationNames() + GrandpaAnimations.getHomeOut() +
            setOf("run/run", "umbrella/start_left", "umbrella/end_left", "joy/joy_jump", "stretch")
    }

    /**
     * Outside simple mode, variant 1 uses home-in index 0 with the house scene, and variant 2 uses
     * index 5 with the pig door scene, each only if the skeleton has it. Every other case uses
     * index 1, or index 2 when index 1 is missing, with "open_home_in".
     */
    override fun getHomeInAnimations(variant: Int): Pair<String, String> {
        if (!getRig().isSimpleMode()) {
            if (variant == 1) {
                if (getActorSpine().getState().hasAnimation(GrandpaAnimations.getHomeIn()[0])) {
                    return Pair(GrandpaAnimations.getHomeIn()[0], "open_home_in_scene")
                }
            } else if (variant == 2) {
                if (getActorSpine().getState().hasAnimation(GrandpaAnimations.getHomeIn()[5])) {
                    return Pair(GrandpaAnimations.getHomeIn()[5], "open_scene_pig2")
                }
            }
        }
        var str =
            if (getActorSpine().getState().hasAnimation(GrandpaAnimations.getHomeIn()[1])) GrandpaAnimations.getHomeIn()[1] else GrandpaAnimations.getHomeIn()[2]
        return Pair(str, "open_home_in")
    }

    companion object {
        private val headSlotNames = arrayOf(
            "head_3_2",
            "head_face",
            "head_face_back",
            "head_profil",
            "man_0006_ear",
            "man_0006_face",
            "man_0007_hare",
            "man_0008_head_shadow",
            "man_0009_head_back"
        )
        private val nakedSlotNames = arrayOf("naked_flowers", "naked_gray", "naked_strip")

        /**
         * Returns the companion's own array, so a caller that writes to it changes it for all
         * users.
         */
        fun getHeadSlots(): Array<String> {
            return headSlotNames
        }

        fun getNakedSlots(): Array<String> {
            return nakedSlotNames
        }

        /**
         * The slots whose colour follows the animation: the head's and the body's.
         */
        fun getColorSlots(): Array<String> = headSlotNames + nakedSlotNames
    }

    /**
     * Init blocks run in textual order, so this one runs after pig, speedFactor and
     * villageLifePart have been initialised.
     */
    init {
        getMovement().addFlag(SpineActor.MovementFlag.NO_INERTIA)
        getAnimator().setMode(1)
        getAnimator().setSpeedScale(1.3f)
        setWalkSpeed(0.6f)
        villageLifePart.setCharacterId("grandpa")
    }
}
