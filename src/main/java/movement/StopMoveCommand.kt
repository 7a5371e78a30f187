/*
 * Plays the first stop clip the current mode has and completes once track 0 is done, while
 * updateUntil keeps moving the actor. With isExact, each update also pulls the x position and x
 * velocity toward xDst, more strongly as the clip advances, and snaps to xDst on crossing it or on
 * finishing. A trimFactor shortens the clip and queues a second entry of the same clip. update
 * reads trackStop on exact stops, so start must set it.
 */
package movement

import animation.TrackParams
import rs.core.severe
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.exp
import kotlin.math.sign
import kotlin.math.sin

class StopMoveCommand(private val isExact: Boolean, private val xDst: Float, private val trimFactor: Float = Float.NaN): ScriptCommand() {
    private lateinit var trackStop: SpineTrackEntry
    private val description = "stopMove(isExact=$isExact, xDst=$xDst, trimFactor=$trimFactor)"

    constructor() : this(false, 0f)

    /**
     * Names are tried in this order, and the first one the skeleton state has wins.
     */
    private fun stopAnimationNames(): Array<String> =
        arrayOf(
            script.spine.mode() + "/stop",
            script.spine.mode() + "/end",
            script.spine.mode() + "/" + script.spine.mode() + "_stop",
            script.spine.mode() + "/" + script.spine.mode() + "_finish")

    override fun start() {
        val names = stopAnimationNames();
        for(n in names) {
            if(script.spineObject().getState().hasAnimation(n)) {
                // NaN, the default, means no trimming.
                if(!trimFactor.isNaN()) {
                    val e = checkNotNull(script.itemGroup().setAnimation(0, TrackParams(n, false, false)))
                    // shortens the stop animation according to the trim factor
                    val t = trimFactor
                    // t must lie in −1..1 for asin to be defined; t=0 gives 0.5 − sin(π/6) = 0 and
                    // t=1 gives 0.5 + 0.5 = 1, so t from 0 to 1 maps to a scale from 0 to 1.
                    val durationScale = 0.5f - sin(asin(1f - t * t * 2f) / 3f)
                    e.setTrackDuration(e.getTrackDuration() * durationScale)
                    trackStop = e
                    // Queues a second entry of the same clip on track 0 with a 0.25 mix and its
                    // time set to its own duration, placing it at its end.
                    val next = script.itemGroup().setAnimation(0, TrackParams(n, false, true))
                    if (next != null) {
                        next.setMixDuration(0.25f)
                        next.setTrackTime(next.getTrackDuration())
                    }
                } else {
                    // The untrimmed path plays the clip directly and keeps the resulting track 0
                    // entry.
                    script.playAnimation(script.spine.tracks()[0], n, false)
                    val t0 = checkNotNull(script.spine.trackEntries()[0])
                    trackStop = t0;
                }
                // The switch comes after the clip was chosen, so a run stop still plays the run
                // clip.
                if (script.spine.mode() == "run") {
                    script.switchToWalk();
                }
                return;
            }
        }
        // If no stop clip exists, trackStop stays unset, so an exact stop, which pulls by it, ends at once.
        severe(script.actor.getName() + " CommandStopMove.set() Can't find animation to stop walking")
        if (isExact) complete()
    }

    override fun update(f: Float) {
        // The side of xDst before this frame's move, used below to detect overshoot.
        val prevDirection = sign(script.actor.getWorldX() - xDst);
        updateUntil(f) { isStopReached() };

        if (isExact) {
            val d = trackStop;
            // Clip progress clamped to 0..1; the decay rate 6·cf² is 1.5 at cf=0.5 and 6 at cf=1.
            val cf = (d.getTrackTime() / d.getTrackDuration()).coerceIn(0f, 1f);
            // An exponential pull toward xDst: with f=0.1 and cf=1 the remaining gap is multiplied
            // by exp(−0.6) ≈ 0.55.
            script.actor.setWorldX(xDst + (script.actor.getWorldX() - xDst) * exp(-f * (6 * cf * cf)));
            script.mover().velocity().components()[0] = 0 + (script.mover().velocity().components()[0] - 0) * exp(-f * (6 * cf * cf));
            // A changed sign means the actor crossed or landed on xDst this frame, so it is pinned
            // there and all velocity is zeroed.
            if (prevDirection != sign(script.actor.getWorldX() - xDst)) {
                script.actor.setWorldX(xDst);
                script.mover().velocity().components()[0] = 0.0f;
                script.mover().velocity().components()[2] = 0.0f;
                script.mover().velocity().components()[1] = 0.0f;
            }
        }
    }

    private fun isStopReached(): Boolean {
        // A missing track 0 entry counts as finished; with isExact the clip must also end within 1
        // unit of xDst.
        val isLoopEnded: Boolean = script.spine.trackEntries()[0]?.let {
            it.isComplete() &&
                (!isExact || abs(script.actor.getWorldX() - xDst) < 1)
        } ?: true

        // The snap on finish leaves the actor exactly at xDst with zero velocity.
        if (isLoopEnded && isExact) {
            script.actor.setWorldX(xDst);
            script.mover().velocity().components()[0] = 0.0f;
            script.mover().velocity().components()[2] = 0.0f;
            script.mover().velocity().components()[1] = 0.0f;
        }

        return isLoopEnded;
    }

    override fun describe() = description
}
