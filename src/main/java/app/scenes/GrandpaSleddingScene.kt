/*
 * Plays a sled ride: the grandpa walks a fixed route with the sled animation while the pig sits on
 * the sled. doStart picks at random between starting at the left and at the right screen edge. It
 * then queues a stopping GoCommand to the matching end of the route and attaches the sled. Once
 * the pig actor is ready it is added to the container and given an idle, wave, idle animation
 * sequence. In the animator speed provider, "sled/walk" tracks the animator speed; every other
 * name gets NaN.
 */
package app.scenes

import fa.Direction
import aq.PigActor
import fl.SpineActor
import movement.FinishCommand
import movement.GoCommand
import rc.Vec2
import rs.lib.mp.spine.SpineObject
import up.Mood
import vb.colorTransform

/**
 * The constructor is private; instances come from create, which always passes type 0.
 */
class GrandpaSleddingScene private constructor(actor: SpineActor, private val mood: Mood, type: Int = 0) : GrandpaScene("grandpa_pig_sledding", actor, type) {

    private val pigSpine: SpineObject
        get() = grandpaActor.pigActor.spine

    override fun doFinish() {
        super.doFinish()
        getRig().detach("pig", "sled")
    }

    override fun addCommands() {
        addCommand(FinishCommand())
    }

    override fun doStart() {
        initActor()
        // nextInt(2) yields only 0 or 1, so the else branch below cannot be reached.
        val startType = getRandom().nextInt(2)
        when (startType) {
            0 -> {
                val actorGlobalPosition = Vec2(0f, 0f)
                repeat(5) {
                    val worldPosition = Vec2(actor.worldX, actor.worldZ)
                    val worldPoint = getGround().project(worldPosition)
                    actor.worldZ = worldPoint.getData()[1]
                    actor.screenX = getLayer().globalToLocal(actorGlobalPosition).getData()[0]
                }
                // Start type 0 places the actor at screen x 0 and shifts it 35 units left, then
                // heads for route point 24 with a (100, 0) offset and stops there.
                this.actor.worldX -= 35f
                setActorDirection(Direction.LEFT)
                addCommand(GoCommand(this.startPoints.first(), Vec2(100, 0)).apply { setStop(true) })
            }
            1 -> {
                val actorGlobalPosition = Vec2(getLandscape().getView().bounds.getWidth(), 0f)
                repeat(5) {
                    val worldPosition = Vec2(actor.worldX, actor.worldZ)
                    val worldPoint = getGround().project(worldPosition)
                    actor.worldZ = worldPoint.getData()[1]
                    actor.screenX = getLayer().globalToLocal(actorGlobalPosition).getData()[0]
                }
                // Start type 1 places the actor at the view's right edge and shifts it 35 units
                // right, then heads for route point 22 with a (-100, 0) offset and stops there.
                this.actor.worldX += 35f
                setActorDirection(Direction.RIGHT)
                addCommand(GoCommand(this.startPoints.last(), Vec2(-100, 0)).apply { setStop(true) })
            }
            else -> throw Exception("Unknown start type: " + startType)
        }
        // The sled is attached only after the start position and command are set, so both start
        // types get the same attachment.
        getRig().attach("sled", "sled", 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, -5f, 0.0f, 0.0f, false, "pig")
        getActorSpine().setSlotColorTransform("wite", colorTransform(1.0f))
        getActorSpine().setUseCulling(false)
    }

    override fun doInit() {
        super.doInit()
        val pigActor = grandpaActor.pigActor
        pigActor.onReady {
            startSledding(pigActor)
        }
    }

    private fun startSledding(pigActor: PigActor) {
        // onReady may fire after the village has been disposed; in that case the pig is not added.
        if (grandpaActor.isDisposed) return
        grandpaActor.getContainer().addChild(pigActor)
        this.pigSpine.isPlaying = true
        repeat(3) {
            // The last argument is false only on the first call. The sequence is three non-looping
            // idles, one wave, then a looping idle.
            pigSpine.setAnimation(0, "sled/idle", false, it > 0)
        }
        pigSpine.setAnimation(0, "sled/wave", false, true)
        pigSpine.setAnimation(0, "sled/idle", true, true)
    }

    override fun getWalkAnimationName(speed: Float, flag: Boolean): String {
        // The same walk animation is used at every speed.
        return walkAnimations[0]
    }

    private val walkAnimations = arrayOf("sled/walk")
    /**
     * 24 and 22 are the first and last ids of the route built in init.
     */
    private val startPoints = arrayOf(24, 22)

    companion object {
        fun create(actor: SpineActor, mood: Mood) = GrandpaSleddingScene(actor, mood)
    }

    /**
     * This init follows the property declarations above, so walkAnimations is already set when the
     * speed provider reads it.
     */
    init {
        setRoute(grandpaActor.pathHelper.buildRoute(listOf(24, 5, 0, 23, 1, 21, 22)))
        getAnimator().setAnimationSpeedProvider { speedAnimationId: String, speed: Float ->
            if (speedAnimationId == this.walkAnimations[0]) {
                return@setAnimationSpeedProvider getAnimator().getSpeed()
            }
            return@setAnimationSpeedProvider Float.NaN
        }
    }
}
