/*
 * Runs a chase in which the pig moves alongside the scripted actor across the landscape. The pose
 * id list, front or back, is picked once at random and serves both as the route and as the source
 * of the final GoCommand target. doStart puts the actor just past the left or right screen edge
 * and sends it to the far end of that list. doTick then keeps the pig visible and 200 world units
 * to one side of the actor, and plays a random pig sound every one to three seconds. doFinish
 * removes the pig from its container if it is still on a stage.
 */
package app.scenes

import fa.Direction
import fl.SpineActor
import kotlin.random.Random
import movement.FinishCommand
import movement.GoCommand
import movement.SetModeCommand
import na.RandomGenerator
import rc.Vec2

class GrandpaPursuitScene(actor: SpineActor) : GrandpaScene("grandpa_pig_pursuit", actor, 0) {
    /**
     * Lazy, so the coin flip happens once, on first access in init, and the route and the
     * GoCommand target then come from the same list.
     */
    private val pigPoses: List<Int> by lazy {
        if (getRandom().nextBoolean()) grandpaActor.frontAnimalIds else grandpaActor.backAnimalIds
    }
    private val soundRandom = RandomGenerator(2)
    /**
     * Starts at zero, so the first tick whose time is above zero plays a sound.
     */
    private var nextSoundTime = 0.0f
    private val pigSpine = grandpaActor.pigActor.spine

    init {
        setRoute(grandpaActor.pathHelper.buildRoute(this.pigPoses))
        // This vertical offset of -30 is added to the projected Z in doStart.
        this.groundOffset.getData()[1] = -30.0f
    }


    private fun playRunAnimation() {
        this.pigSpine.setAnimation(0, "run", true)

    }

    override fun doFinish() {
        super.doFinish()
        if (grandpaActor.pigActor.stage != null) {
            this.grandpaActor.getContainer().removeChild(this.grandpaActor.pigActor)
        }
    }

    override fun addCommands() {
        addCommand(FinishCommand())
    }

    override fun doStart() {
        initActor()
        addCommand(SetModeCommand("run"))
        // nextInt(2) yields 0 or 1, so direction is -1 or +1.
        val direction = (getRandom().nextInt(2) * 2 - 1)

        // For +1 the actor is placed at screen x 0; for -1 it is placed at the view's right edge,
        // its full width.
        val globalPosition = Vec2(if (direction>0) 0f else getLandscape().getView().bounds.getWidth(), 0f)

        // Each pass re-projects the current position onto the ground and re-applies the screen X,
        // so repeating lets the two adjustments settle against each other.
        repeat(5) {
            val worldPosition = getGround().project(this.actor.worldPositionXZ)
            this.actor.worldZ = worldPosition.getData()[1] + groundOffset.getData()[1]
            this.actor.screenX = getLayer().globalToLocal(globalPosition).getData()[0]
        }

        // For direction +1 worldX drops by 240, which pushes the actor past the left edge; for -1
        // it rises by 240.
        this.actor.worldX -= direction * 240f
        setActorDirection(Direction.fromSign(direction))
        // From the left the actor runs to the last pose id; from the right it runs to the first.
        addCommand(GoCommand(if (direction > 0) this.pigPoses.last() else this.pigPoses.first(), Vec2()))
    }

    override fun doTick(time: Long) {
        super.doTick(time)
        if (getTime() > nextSoundTime) {
            val sid = 1 + soundRandom.nextInt(5)
            getSoundPlayer().play("pig$sid.ogg")
            // Random.nextInt(1, 4) gives 1, 2 or 3 seconds until the next sound.
            nextSoundTime = getTime() + Random.nextInt(1, 4)
        }
        val pigActor = grandpaActor.pigActor
        pigActor.isVisible = true
        pigActor.direction = actor.direction
        pigActor.worldPosition = actor.worldPosition
        // Facing LEFT puts the pig at +200 in X; any other direction puts it at -200.
        if (getActorDirection() == Direction.LEFT) {
            pigActor.worldX += 200
        }
        else {
            pigActor.worldX -= 200
        }
    }

    override fun doInit() {
        super.doInit()
        grandpaActor.pigActor.onReady {
            playRunAnimation()
        }
    }
}
