/*
 * Builds the full woodcutter routine as a queue of commands when the scene starts. The routine
 * takes the character to node 35, runs a mood-driven series of chops, collects firewood, returns
 * to node 2 and finishes. Rain removes every pending animation and chop command, so the queue
 * skips ahead to collecting and returning. A separate firewood actor is loaded on create, and the
 * firewood prop is removed on finish. Every animation set through ColorizedSpineObject recolors
 * the character's color slots.
 */
package app.scenes

import actions.ActorActions
import app.grandpa.AnimationSpineObject
import app.grandpa.SpineHost
import vb.colorTransform
import events.EventListeners
import rc.Vec2
import up.Mood
import movement.AnimationCommand
import movement.FinishCommand
import movement.IdleCommand
import movement.MoveCommand
import movement.RouteCommand
import movement.ScriptCommand
import platform.Platform
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import fl.SpineActor
import rs.lib.mp.spine.SpineAnimationData
import kotlin.math.sqrt
import kotlin.random.Random

class WoodcutterScene(actor: SpineActor, private val mood: Mood, type: Int = 0): GrandpaScene("grandpa_woodcutter", actor, type), EventListeners.EventListener<EventListeners.Event> {
    private val animations = arrayOf("woodcutter/choop_wood_start", "woodcutter/choop_wood_finish", "woodcutter/choop_sweat")
    private val spineObject = ColorizedSpineObject(this)
    override fun getSpineAnimation() = spineObject

    override fun doStart() {
        // The actor starts hidden at node 2, 2 units deeper in z. Start mode 1 places it directly
        // at node 35 instead of walking there from the house.
        val location = getNavigation().getNode(2).getPosition()
        actor.worldX = location.getData()[0]
        actor.worldZ = location.getData()[1] + 2f
        actor.visible = false
        if (isStartMode(1)) {
            placeAtNode(35)
        } else {
            startFromHouse()
            // Stretches first only when the mood is tired and the props are not busy.
            if (mood.isTired() && !getProps().isBusy()) addCommand(StretchAction())
            addCommand(RouteCommand(35))
        }
        addCommand(AnimationCommand(animations[0]))
        val random = Random(Platform.seed())
        var i = 0
        val closeness = (mood.getLevel() * 18).toInt()
        // The chop count is the mood level scaled to 0..18, at most 8. A zero result skips the loop
        // entirely.
        val n = minOf(closeness, 8)
        // For example, mood level 0.3 gives 5.4, which truncates to 5 chops, while level 0.5 gives
        // 9, which is capped at 8.
        while (i < n) {
            // Outcomes 0 and 1 (2 of 5) are failed chops. The other 3 of 5 are real chops.
            when (random.nextInt(0, 5)) {
                0 -> addCommand(ChopWoodAction("woodcutter/choop_wood_fail", "chop_fail.ogg"))
                1 -> addCommand(ChopWoodAction("woodcutter/choop_wood_fail_2", "chop_fail.ogg"))
                else -> {
                    addCommand(ChopWoodAction("woodcutter/choop_wood", "chop.ogg"))
                    // && binds tighter than ||, so mood type 1 always adds the idle animation, and
                    // type 2 adds it a third of the time.
                    if (mood.getType() == 1 || mood.getType() == 2 && random.nextFloat() < 0.33f) addCommand(
                        AnimationCommand(
                            "woodcutter/choop_wood_idle"
                        )
                    )
                }
            }
            // The sweat chance falls as mood rises. For example, level 0.36 gives sqrt(0.64)*0.5 =
            // 0.4.
            val p = sqrt(1.0f - mood.getLevel()) * 0.5f
            if (random.nextFloat() < p) addCommand(AnimationCommand(animations[2]))
            i++
        }
        // These commands are not animation commands (except the finish animation), so rain leaves
        // the collect, return and finish steps in place.
        addCommand(AnimationCommand(animations[1]))
        addCommand(CollectFirewoodAction())
        addCommand(ActorActions.DelayAction(2))
        addCommand(RouteCommand(2))
        addCommand(MoveCommand(2, MoveCommand.MoveType.MOVE))
        addCommand(FinishCommand())
        addCommand(ActorActions.StopAction())
        addCommand(IdleCommand())
        getEvents().subscribe("rain", this)
    }

    override fun doFinish() {
        super.doFinish()
        getEvents().unsubscribe(this)
        getProps().remove("firewood")
    }

    override fun doRestart() {}

    private fun addFirewoodActor(actor: SpineActor) {
        val stage = getLandscape()
        // The load callback can run after the landscape is gone, so a disposed stage is skipped.
        if (stage.isDisposed) return
        stage.getContainer().addChild(actor)
    }

    override fun doCreate() {
        super.doCreate()
        // The firewood actor stays hidden and joins the landscape container only after its
        // skeleton has loaded.
        val child = SpineActor(getView())
        child.visible = false
        val actor = child
        actor.name = "firewood"
        actor.setAtlasName("grandpa")
        actor.setDirectory("grandpa")
        actor.setSkeletonNames(arrayOf("firewood.skel"))
        actor.setAnimationName("animation")
        actor.scale = 1f
        actor.load({ _ ->
            addFirewoodActor(
                actor
            )
        })
    }

    override fun getTurnAnimation(walkAnim: String, adults: Boolean): String {
        if (walkAnim == "woodcutter/choop_wood_finish") return "rotation/0"
        if (walkAnim == "woodcutter/choop_wood_collect") return "rotation/0"
        // !! throws if the superclass has no turn animation for the walk animation.
        return super.getTurnAnimation(walkAnim, adults)!!
    }

    /**
     * ChopWoodAction extends AnimationCommand, so the first test alone already matches it.
     */
    private fun isRainTarget(c: ScriptCommand) = c is AnimationCommand || c is ChopWoodAction

    override fun onEvent(event: EventListeners.Event) {
        if (event.getType() != "rain") return
        getCommandQueue().removeAll(::isRainTarget)
    }

    inner class CollectFirewoodAction: ScriptCommand() {
        private val actionName = "collect"

        override fun start() {
            this@WoodcutterScene.getSpineAnimation().playAnimation(
                0,
                "woodcutter/choop_wood_collect",
                false
            )
        }

        override fun update(delta: Float) {
            // The block handed to the track wait spawns the firewood prop at offset (-10, -91).
            simpleStateUpdateWaitTrack(0, delta) {
                this@WoodcutterScene.getProps().spawn(0, 2, "firewood", null, 0.0f, 1.0f, Vec2(0.0f), Vec2(-10f, -91f), 0.5f)
            }
        }

        override fun describe() = actionName
    }

    inner class ColorizedSpineObject(script: SpineHost): AnimationSpineObject(script) {

        override fun setAnimation(track: Int, data: SpineAnimationData): SpineTrackEntry? {
            val entry = super.setAnimation(track, data)
            // Only the base animation's "/0" variant gets multiplier 1. Every other animation gets
            // -1 on all color slots.
            val isBaseAnimation = data.getName() == this@WoodcutterScene.getAnimator().getBaseAnimation() + "/" + 0
            val multiplier = if (isBaseAnimation) 1.0f else -1.0f
            val targets = GrandpaScene.getColorSlots()
            for (target in targets) {
                this@WoodcutterScene.getSkeleton().setSlotColorTransform(target, colorTransform(multiplier))
            }
            return entry
        }
    }

    inner class ChopWoodAction(private val animName: String, private val soundName: String) :
        AnimationCommand(animName) {

        override fun start() {
            val entry = this@WoodcutterScene.getSpineAnimation().playAnimation(0, animName, false)
            // Each chop entry forwards its Spine events so the sound plays in time with the
            // animation.
            entry?.setListener { state: SpineAnimationState, eventType: Int, trackEntry: SpineTrackEntry, eventName: String ->
                this@WoodcutterScene.playChopSound(
                    soundName,
                    state,
                    eventType,
                    trackEntry,
                    eventName
                )
            }
        }
    }

    private fun playChopSound(
        soundName: String,
        state: SpineAnimationState,
        eventType: Int,
        trackEntry: SpineTrackEntry,
        eventName: String
    ) {
        // Only event type 5 named "snd" plays the sound. Every other event is ignored.
        if (eventType != 5 || eventName != "snd") return
        val part = getSounds().createSound(soundName)
        getSounds().play(part)
    }
}
