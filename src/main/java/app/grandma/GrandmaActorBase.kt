/*
 * Shared base for grandma scripts; sealed, so every subclass is declared in the same package and
 * module. It tailors SpineScript animation choices: the home leave and enter animation pairs,
 * rotations for mirrored walks, instant mixes out of certain animations and the walk-start speed.
 * Its track listener watches the mirrored leave animation on track 0 and clears the script's
 * flipped flag on certain track events.
 */
package app.grandma

import app.grandpa.SpineHost
import app.grandpa.TrackListenerBase
import config.BuildFlags
import fl.SpineActor
import rs.lib.mp.spine.SpineAnimationData
import rs.lib.mp.spine.SpineTrackEntry
import sp.AnimationNames
import xp.SpineScript

sealed class GrandmaActorBase(id: String, actor: SpineActor, walkSpeed: Int) : SpineScript(id, actor, walkSpeed) {
    override val trackListener: TrackEventListener = TrackEventListener(this)

    /**
     * Exit animation plays on track 0 (the leave pair when leaving home, the enter pair otherwise);
     * the pair is queued only when both entries were created, then the actor settles into a looping idle.
     */
    override fun playHomeTransition(leaveHome: Boolean) {
        playTrack(1)
        val animations = if (leaveHome) getLeaveAnimations(leaveHome) else getEnterAnimations()

        // The time scale is reset so that an earlier speed change does not stretch the exit
        // animation.
        timeScale = 1f
        val exitAnimation = trackListener.setTrackAnimation(0, animations.first, false, leaveHome)
        val transitionAnimation = actor.animationState.setAnimation(animations.second, getWalkSpeed())
        if (exitAnimation != null && transitionAnimation != null) {
            pendingTracks.add(exitAnimation to transitionAnimation)
        }

        // Looping idle is set last, so the actor rests in it once the transition is set up.
        actor.animationState.setAnimation("idle", 1f, true)
    }

    override fun getLeaveAnimations(leaveHome: Boolean): Pair<String, String> {
        val mirroredAnims = AnimationNames.mirrored()
        // Index 1 of the mirrored names is the leave exit animation, and getMixDuration and
        // TrackEventListener both check for that same entry.
        val exitAnimation = mirroredAnims[if (leaveHome) 1 else 0]
        return exitAnimation to "grandma/open_home_out"
    }

    override fun getEnterAnimations(index: Int): Pair<String, String> {
        val enterAnimations = AnimationNames.enter()
        val animationName = enterAnimations[0]
        // Always uses the first enter animation.
        return animationName to "grandma/open_home_in"
    }

    override fun getWalkSpeed(): Float {
        return BuildFlags.walkSpeed()
    }

    /**
     * For mirrored walks, only upward rotation plays rotation/0; downward rotation returns null.
     */
    override fun getRotationAnim(walkAnim: String, rotateUp: Boolean): String? {
        val mirroredAnims = AnimationNames.mirrored()
        return if (walkAnim in mirroredAnims) {
            if (rotateUp) "rotation/0" else null
        } else {
            super.getRotationAnim(walkAnim, rotateUp)
        }
    }

    /**
     * A mix of 0 makes these animations cut straight to the next one without blending.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        val mirroredAnims = AnimationNames.mirrored()
        return if (cur == mirroredAnims[1] ||
            cur == "tracks/hand/home_out/hand_carry_right" ||
            cur == "tracks/hand/home_out/hand_carry_left"
        ) {
            0f
        } else super.getMixDuration(cur, next)
    }

    override fun getWalkStartSpeed(trackIndex: Int, name: String): Float {
        return if (name == "walk/start") {
            0.75f
        } else super.getWalkStartSpeed(trackIndex, name)
    }

    /**
     * A callback is attached only to the mirrored leave entry on track 0. Event type 2 always
     * clears isFlipped, while type 5 clears it only for an event named "flip". Other entries are
     * returned without a callback.
     */
    inner class TrackEventListener(script: SpineHost) : TrackListenerBase(script) {
        override fun createTrackEntry(trackIndex: Int, data: SpineAnimationData): SpineTrackEntry? {
            val entry = super.createTrackEntry(trackIndex, data)
            if (trackIndex == 0 && data.name == AnimationNames.mirrored()[1] && entry != null) {
                entry.setListener { _, type, _, name2 ->
                    when (type) {
                        2 -> {
                            this@GrandmaActorBase.isFlipped = false
                        }
                        5 -> {
                            if (name2 == "flip") {
                                this@GrandmaActorBase.isFlipped = false
                            }
                        }
                    }
                }
            }
            return entry
        }
    }
}
