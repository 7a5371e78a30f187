package grandpa

import app.scenes.GrandpaScene
import fl.SpineActor
import movement.AnimationCommand
import up.Mood

/**
 * Grandpa jumps for joy where he is (the clip of the jump type), then goes home.
 */
class GrandpaJumpScript(actor: SpineActor, mood: Mood, type: Int) : GrandpaScene("grandpa_jump", actor, type) {
    private var jumpType = "jump"

    fun setJumpType(type: String) {
        jumpType = type
    }

    override fun doStart() {
        // There is no startFromHouse here, so he jumps in place; "jump" gives "joy/joy_jump".
        addCommand(AnimationCommand("joy/joy_$jumpType"))
    }
}
