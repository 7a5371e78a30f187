package xp

import animation.TrackParams
import app.grandpa.Script
import fl.SpineActor
import movement.ScriptCommand
import rs.lib.mp.spine.SpineTrackEntry

/**
 * A script of a character that can turn where it stands.
 */
open class ScriptCharacter(actor: SpineActor) : Script(actor) {

    /**
     * Turns the character to the direction: its turn clip, where the skeleton has one, then the new facing and idle.
     */
    inner class TurnCommand(private val direction: Int) : ScriptCommand() {
        override fun start() {
            // Already facing that way, so there is nothing to play.
            if (getDirection() == direction) {
                complete()
                return
            }
            // Without a turn clip the facing changes at once. Otherwise update waits for track 0
            // to end, then turns the character and plays idle.
            if (itemGroup().setAnimation(0, TrackParams("turn", false)) == null) {
                setDirection(direction)
                complete()
            }
        }

        override fun update(f: Float) {
            simpleStateUpdateWaitTrack(0, f) {
                setDirection(direction)
                playAnimation(0, "idle", true)
            }
        }

        override fun describe() = "turn($direction)"
    }

    /**
     * True only while the running command is a TurnCommand.
     */
    fun isTurning() = commandRunner().current() is TurnCommand

    /**
     * The walk loops seen at an angle; a side-view skeleton has none.
     */
    open fun getSideAnimationNames(): List<String> = emptyList()

    open fun getAnimationAngle(entry: SpineTrackEntry) = 0f
}
