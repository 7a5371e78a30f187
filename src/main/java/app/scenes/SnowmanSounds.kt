package app.scenes

import rs.lib.mp.spine.SpineObject

/**
 * The snowman's idle loop and its sound.
 */
object SnowmanSounds {
    fun setupAnimations(obj: SpineObject) {
        obj.state.setAnimation(0, "idle", true)
    }

    fun setupEvents(obj: SpineObject) {
        // Ties the "snd" event to the idle clip that setupAnimations loops.
        obj.stateData.addEvent("idle", 1, "snd")
    }
}
