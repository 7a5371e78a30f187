/*
 * Drives one creature frame by frame from where it is to a waypoint plus an offset. start()
 * settles the offset for the move type. startMove() then records the starting position, picks the
 * facing, and plays either the move clip or a flip sequence whose completion callback plays it.
 * update() measures how far along the start-to-target line the creature has got and feeds body
 * speed plus side speed to the motion controller until arrival. On arrival it can wait for the
 * animation loop to finish and, for MOVE_OFFSET_EXACT, snaps onto the target. The setters must run
 * before start().
 */
package movement

import fa.Direction
import animation.TrackParams
import fl.MotionController
import app.grandpa.CommandQueues
import app.grandpa.ScriptCreature
import rc.Vec2
import rs.core.p
import rs.core.severe
import xp.ScriptCharacter
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.sign
import kotlin.math.sqrt

open class MoveCommand(
    val targetIndex: Int,
    type: MoveType,
) : ScriptCommand() {

    /**
     * Changes after construction only through setExact(true), which forces MOVE_OFFSET_EXACT.
     */
    var type: MoveType
        private set
    private var waitForCycleEnd = false
    private var loopStarted = false
    private var exact = false
    private var randomRange = 0f
    private var offset = Vec2()
    /**
     * Position where the current move began, captured by startMove(); update() measures progress
     * from it.
     */
    private var currentPosition = Vec2(0f)

    init {
        this.type = type
    }

    /**
     * Builds a MOVE_OFFSET move to the waypoint at targetIndex, shifted by offset.
     */
    constructor(targetIndex: Int, offset: Vec2) : this(targetIndex, MoveType.MOVE_OFFSET) {
        this.offset = offset
    }

    protected fun setCurrentPosition(position: Vec2) {
        currentPosition = position
    }

    override fun describe(): String {
        var desc = "dst=$targetIndex, $type"
        if (type == MoveType.MOVE_OFFSET || type == MoveType.MOVE_OFFSET_EXACT) {
            desc = "$desc, offset=$offset"
        }
        if (exact) {
            desc = "$desc, exact"
        }
        if (waitForCycleEnd) {
            desc = "$desc, waitCycle"
        }
        return "move($desc)"
    }

    override fun start() {
        // Rejects this pair here: setExact() and setWaitForCycleEnd() both accept true without
        // complaint, so the conflict only surfaces when the move starts.
        if (waitForCycleEnd && exact) {
            throw IllegalArgumentException("waitForCycleEnd and isExact are mutually exclusive")
        }
        // MOVE drops any stored offset, and MOVE_RANDOM_OFFSET replaces it with
        // Vec2.random(randomRange); both call setAnchored(false) first. The other types keep the
        // offset from setOffset().
        when (type) {
            MoveType.MOVE -> {
                script.setAnchored(false)
                offset = Vec2()
            }
            MoveType.MOVE_RANDOM_OFFSET -> {
                script.setAnchored(false)
                offset = Vec2.random(randomRange)
            }
            else -> {}
        }
        // A false result means the script's direction is locked against the move, so no clip is
        // played and complete() is called at once.
        if (!startMove(targetIndex)) {
            complete()
        }
    }

    override fun update(tpf: Float) {
        val current = script.getSpine().getState().getCurrent(0)
        // With no entry on track 0, the command calls complete() at once.
        if (current == null) {
            complete()
            return
        }

        val startPoint = script.getPosition()
        val targetPoint = targetPoint(script)
        // All three points are projected first. desiredVelocity runs from the move's start to the
        // target, and startToMoving runs from the move's start to where the creature is now.
        // progress is the length of startToMoving along desiredVelocity.
        val desiredVelocity = script.project(targetPoint).sub(script.project(currentPosition))
        val startToMoving = script.project(startPoint).sub(script.project(currentPosition))
        val distanceToTarget = sqrt(desiredVelocity.getCoords()[0] * desiredVelocity.getCoords()[0] + desiredVelocity.getCoords()[1] * desiredVelocity.getCoords()[1])
        val directionToTarget = desiredVelocity.div(distanceToTarget)
        val progress = directionToTarget.getCoords()[0] * startToMoving.getCoords()[0] + directionToTarget.getCoords()[1] * startToMoving.getCoords()[1]
        // With inertia, the move ends early by the brake distance unless the next move has to be exact
        val currentOwnBrakeDistance =
            if (script.getMotion().getInertiaMode() != MotionController.InertiaMode.INERTIA) {
                0f
            } else {
                val nextCommand = CommandQueues.getCommands(script.getCommandQueue()).filterIsInstance<MoveCommand>().firstOrNull()
                if (nextCommand != null && nextCommand.type == MoveType.MOVE_OFFSET_EXACT) {
                    0f
                } else {
                    script.getBody().getBrakeDistance()
                }
            }
        // Arrival happens when progress covers the distance less the brake distance. For example,
        // start (0,0), target (10,0), now at (4,0) give distance 10 and progress 4; with brake
        // distance 6 the ratio is 4/4 = 1, so the move ends there. max() keeps the divisor
        // positive when the brake distance exceeds the whole move.
        if (progress / max(distanceToTarget - currentOwnBrakeDistance, 1e-6f) >= 1f || distanceToTarget < 1e-6f) {
            // On the first arrival with waitForCycleEnd, the clip is made non-looping and its time
            // is folded into the current cycle, so it completes at the end of this loop. The
            // creature keeps moving until then.
            if (waitForCycleEnd && !loopStarted) {
                loopStarted = true
                current.setLoop(false)
                current.setTrackTime(current.getTrackTime() % current.getTrackDuration())
            }
            if (!waitForCycleEnd || current.isComplete()) {
                script.getMotion().update(tpf)
                // Runs one more motion update; exact moves then place the actor on the target and
                // zero the velocity by writing into the returned vector's coordinates.
                if (type == MoveType.MOVE_OFFSET_EXACT) {
                    script.actor.setWorldPositionXZ(targetPoint)
                    val velocity = script.getMotion().getVelocity()
                    velocity.getCoords()[0] = 0f
                    velocity.getCoords()[1] = 0f
                    velocity.getCoords()[2] = 0f
                }
                // Records the reached waypoint index before calling complete().
                script.setWaypointIndex(targetIndex)
                complete()
                return
            }
        }

        // While waiting out the loop, the creature moves straight along the body's facing rather
        // than toward the target it has already reached.
        val direction = if (loopStarted) Vec2(Direction.toSign(script.getBody().getDirection()).toFloat(), 0f) else targetPoint.sub(startPoint).normalize()
        // Forward speed along direction, plus side speed along its perpendicular (-y, x) signed by
        // the script's facing.
        val moveVelocity = direction.mul(script.getBody().getSpeed()).add(Vec2(-direction.getCoords()[1], direction.getCoords()[0]).mul(script.getSideSpeed() * Direction.toSign(script.getDirection())))
        val animal = script as? ScriptCharacter
        // Applies to characters that are playing one of their side clips and are not turning. If
        // this velocity would move them against the body's facing in x, x is mirrored, and for
        // clips angled under 45 degrees the z part is dropped as well.
        if (animal != null && !animal.isTurning() && animal.getSideAnimationNames().any { current.getAnimationName() == it }) {
            val oldDirection = Direction.toSign(animal.getBody().getDirection())
            val positionNew = animal.getPosition()
            val newDirection = sign(animal.getMoveDelta(positionNew, positionNew.add(moveVelocity)).getCoords()[0]).toInt()
            if (oldDirection != newDirection) {
                moveVelocity.getCoords()[0] = -moveVelocity.getCoords()[0]
                val angle = Math.abs(animal.getAnimationAngle(current))
                if (angle < 45) {
                    moveVelocity.getCoords()[1] = 0f
                }
            }
        }

        // Applies the velocity with the current speed scale and advances the motion controller by
        // this frame's time.
        script.run {
            getMotion().applyVelocity(moveVelocity, getMotion().getSpeedScale(), tpf)
            getMotion().update(tpf)
        }
    }

    fun setWaitForCycleEnd(waitForCycleEnd: Boolean) {
        this.waitForCycleEnd = waitForCycleEnd
    }

    /**
     * Setting true also switches type to MOVE_OFFSET_EXACT; setting false leaves type unchanged.
     */
    fun setExact(exact: Boolean) {
        this.exact = exact
        if (exact) {
            type = MoveType.MOVE_OFFSET_EXACT
        }
    }

    fun setOffset(offset: Vec2) {
        this.offset = offset
    }

    /**
     * The same point startMove() aims at, recomputed from the waypoint on every update() call.
     */
    fun targetPoint(script: ScriptCreature): Vec2 =
        script.getWaypoints().getWaypoint(targetIndex).getPosition().add(offset)
    /**
     * Returns false only when the direction is locked and the move points the other way; every
     * other path starts a clip or flip and returns true.
     */
    protected open fun startMove(index: Int): Boolean {
        script.actor.setVisible(true)

        currentPosition = script.getPosition()
        val dst = script.getWaypoints().getWaypoint(index).getPosition().add(offset)
        val moveDelta = script.getMoveDelta(currentPosition, dst)
        // A move counts as forward unless its normalised z points back by more than 0.1.
        val forward = moveDelta.normalize().getCoords()[1] > -0.1f
        val moveDirection = Direction.fromDelta(moveDelta.getCoords()[0])

        if (script.isDirectionLocked() && moveDirection != script.getDirection()) {
            return false
        }

        // When no turn is needed, or no flip clips exist to show one, the creature faces the move
        // and the move clip starts directly.
        if (!script.getBody().hasFlipAnimations() || moveDirection == script.getDirection()) {
            script.setDirection(moveDirection)
            playMoveAnimation(moveDelta)
            return true
        }

        // radians to degrees
        val angle = acos(Math.abs(moveDelta.normalize().getCoords()[0])) * 57.29578f
        val turnTarget = script.getDirectionWalkName(angle, forward)
        // turnPath holds one or two clips leading from the current clip to the walk clip for that
        // angle; null means none is known.
        val turnPath = script.getFlipAnimations(script.getBody().getTrackAnimationNames()[0], turnTarget)
        if (turnPath != null) {
            if (script.getSpine().getState().hasAnimation(turnPath[0])) {
                // Plays the first clip as a transition. When there is a second clip, it is played
                // on track 0 and the completion callback is attached to it instead.
                var entry = script.playTransition(script.getBody().getTrackAnimationNames()[0], turnPath[0], false)
                if (turnPath.size > 1) {
                    entry = script.getTracks().play(0, TrackParams(turnPath[1], false, true))
                }
                // The callback flips the facing and starts the move clip once the flip finishes.
                entry?.runOnComplete {
                    onFlipComplete(this, turnPath, moveDelta)
                }
                return true
            }

            if (script.isLoggingEnabled() || script.getBody().isLoggingEnabled()) {
                p("=== WARNING: ${script.actor.getName()}: no full flip animation found from: \"${script.getBody().getTrackAnimationNames()[0]}\" to \"$turnTarget\". Animation can look weird")
            }
        }
        // Without a usable flip clip, the generic flip runs and its callback starts the move clip.
        script.flip(forward, turnTarget) {
            onWalkComplete(this, moveDelta)
        }
        return true
    }

    /**
     * Tries three clips in order: the mode's "default" clip (or, for omnidirectional bodies, the
     * walk clip for the move's angle), then walk_normal or walk_flip by facing, then the body's
     * fallback move clip. Every attempt is appended to a log, which becomes the message of the
     * IllegalStateException thrown when all three are missing.
     */
    private fun playMoveAnimation(moveDelta: Vec2) {
        val log = buildString {
            append("\ncmd=").append(describe())
            append("\nmoveMode=").append(script.getBody().getMoveMode())
            append("\nrenderer=").append(script.getView().getRenderer().name)
            append("\nactor=").append(script.actor.getName())
            append("\ndisposed=").append(script.getBody().isDisposed())
            append("\nskeleton=").append(script.getBody().getSkeleton().getSkelHash())
            append("\nhandle=").append(script.getBody().getSkeleton().getHandle())
            append("\nisLoaded=").append(script.getBody().getSkeleton().isLoaded())
            append("\nuseOmnidirectionalMovement=").append(script.getBody().isOmnidirectional())
        }
        var animName = script.getBody().getMoveMode() + "/default"
        var attemptLog = "$log\ntrying #1 animName=\"$animName\"..."
        if (script.getBody().isOmnidirectional()) {
            val direction = moveDelta.normalize()
            val front = direction.getCoords()[1] > -0.1f
            // radians to degrees
            val angle = acos(abs(direction.getCoords()[0])) * 57.29578f
            val resolved = script.getDirectionWalkName(angle, front)
            if (resolved != animName) {
                animName = resolved
            }
            attemptLog = "$attemptLog\nomni movement. directionWalkName=$resolved animName=\"$animName\" ang=$angle isFront=$front"
        }
        if (script.getSpine().getState().hasAnimation(animName)) {
            script.playTransition(script.getBody().getTrackAnimationNames()[0], animName, true) { done ->
                warnTransition(this, animName, done)
            }
            // Only the first choice clears the fallback flag; the other two set it.
            script.setFallbackAnimation(false)
            return
        }
        val failed1 = "$attemptLog\nfailed with animName=\"$animName\""
        animName = if (script.getDirection() == Direction.RIGHT) "walk_normal" else "walk_flip"
        val attemptLog2 = "$failed1\ntrying #2 animName=\"$animName\"..."
        if (script.getSpine().getState().hasAnimation(animName)) {
            script.getTracks().play(0, TrackParams(animName))
            script.setFallbackAnimation(true)
            return
        }
        val failed2 = "$attemptLog2\nfailed with animName=\"$animName\""
        animName = script.getBody().getFallbackMoveAnimation()
        val attemptLog3 = "$failed2\ntrying #3 animName=\"$animName\"..."
        if (script.getSpine().getState().hasAnimation(animName)) {
            script.getTracks().play(0, TrackParams(animName))
            script.setFallbackAnimation(true)
            return
        }
        val failed3 = "$attemptLog3\nfailed with animName=\"$animName\""
        throw IllegalStateException("${script.actor.getName()}.setState() Can't find animation to move$failed3")
    }

    enum class MoveType {
        MOVE,
        MOVE_OFFSET,
        MOVE_RANDOM_OFFSET,
        MOVE_OFFSET_EXACT;
    }

    private fun onFlipComplete(cmd: MoveCommand, turnPath: Array<String>, moveDelta: Vec2) {
        // Sets the direction to the opposite of the current one, since the flip clip has just
        // turned the body.
        cmd.script.setDirection(Direction.opposite(cmd.script.getDirection()))
        // After a "<mode>/turn" clip, x velocity becomes the turn velocity signed by the new
        // facing and divided by the speed scale. In walk mode it is also scaled by the walk speed
        // factor.
        if (turnPath[0] == "${cmd.script.getBody().getMoveMode()}/turn") {
            cmd.script.getMotion().getVelocity().getCoords()[0] = (cmd.script.getTurnVelocity() * Direction.toSign(cmd.script.getDirection())) / cmd.script.getMotion().getSpeedScale()
            if (cmd.script.getBody().getMoveMode() == "walk") {
                val velocity = cmd.script.getMotion().getVelocity()
                velocity.getCoords()[0] = velocity.getCoords()[0] * cmd.script.getBody().getWalkSpeedFactor()
            }
        }
        cmd.playMoveAnimation(moveDelta)
    }

    private fun onWalkComplete(cmd: MoveCommand, moveDelta: Vec2) {
        cmd.playMoveAnimation(moveDelta)
    }

    private fun warnTransition(cmd: MoveCommand, animName: String, stopTrackNotFound: Boolean) {
        // Warns only when the transition callback's flag is false and both the current clip and
        // the target clip sit under the current move mode's prefix.
        if (!stopTrackNotFound &&
            cmd.script.getBody().getTrackAnimationNames()[0].startsWith("${cmd.script.getBody().getMoveMode()}/") &&
            animName.startsWith("${cmd.script.getBody().getMoveMode()}/")
        ) {
            severe("=== ${cmd.script.actor.getName()}: no transition from : \"${cmd.script.getBody().getTrackAnimationNames()[0]}\" to \"$animName\". Animation can look weird")
        }
    }
}
