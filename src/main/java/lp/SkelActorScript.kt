package lp

import tc.Script

/**
 * Plays the actor's first animation in a loop once its skeleton is there.
 */
class SkelActorScript(private val actor: SkelActor) : Script() {
    override fun onStart() {
        actor.runWhenReady {
            // Loops the first animation on track 0; throws if the skeleton has no animations.
            actor.spineObject.state.setAnimation(0, actor.spineObject.data.animations.keys.first(), true)
        }
    }
}
