package jp

import animation.TrackParams
import fl.SpineActor
import xp.ScriptCharacter

/**
 * A script of an animal: besides turning, it plays turn motions (facing the viewer or away) and transitions (clips
 * that take it to another level, such as onto a porch).
 */
open class ScriptAnimal(actor: SpineActor) : ScriptCharacter(actor) {
    class Location(private var level: Int) {
        fun getLevel() = level
    }

    /**
     * Starts at level 0; nothing in this class changes it.
     */
    private val location = Location(0)

    fun getLocation() = location

    fun playTurnMotion(motion: Int) {
        // Plays on track 0 without looping; motion 1 plays "turn_1".
        playAnimation(0, "turn_$motion", false)
    }

    /**
     * Plays the transition clip, then calls back.
     */
    fun runTransition(transition: String, onDone: () -> Unit) {
        val entry = getTracks().play(0, TrackParams(transition, false))
        // When the clip couldn't start, the callback runs at once so the caller isn't left
        // waiting.
        if (entry == null) onDone() else entry.runOnComplete(onDone)
    }
}

/**
 * An animal that visits targets, turning to face them.
 */
open class TargetScriptAnimal(actor: SpineActor) : ScriptAnimal(actor) {
    fun createTurnCommand(direction: Int) = TurnCommand(direction)
}
