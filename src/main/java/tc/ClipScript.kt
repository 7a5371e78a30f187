package tc

import fa.Direction
import fl.SpineActor

/**
 * Plays the actor's clip that many times (0: on and on), carrying the actor the way it faces by the clip's travel;
 * the script ends when the last play completes.
 */
abstract class ClipScript(val actor: SpineActor, private val times: Int) : Script() {
    private var played = 0

    protected abstract fun clip(): String

    override fun onStart() {
        actor.isVisible = true
        // Loops the clip only when times is 0. Otherwise each further play is started by hand
        // below.
        actor.spineObject.state.setAnimation(0, clip(), times == 0)
    }

    override fun onUpdate(delta: Float) {
        // Moves speed times delta each frame, signed by the facing; speed 40 and delta 0.5 move
        // 20.
        actor.worldX += Direction.toSign(actor.direction) * actor.getAnimationSpeed(clip()) * delta
        val entry = actor.spineObject.state.getCurrent(0) ?: return
        if (times > 0 && entry.isComplete()) {
            // Counts completed plays, so times 3 ends on the third completion.
            if (++played >= times) onPlayed() else actor.spineObject.state.setAnimation(0, clip(), false)
        }
    }

    protected open fun onPlayed() = finish()
}
