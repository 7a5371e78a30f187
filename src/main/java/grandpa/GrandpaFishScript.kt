package grandpa

import app.scenes.GrandpaScene
import fl.SpineActor
import movement.AnimationCommand

/**
 * Grandpa comes out to fish (the clip of the fish type), then goes home.
 */
class GrandpaFishScript(actor: SpineActor, type: Int) : GrandpaScene("grandpa_fish", actor, type) {
    private var fishType = "default"

    fun setFishType(type: String) {
        fishType = type
    }

    override fun doStart() {
        startFromHouse()
        // The type is read when the script starts, so setFishType matters only before start.
        addCommand(AnimationCommand("fish/$fishType"))
    }
}
