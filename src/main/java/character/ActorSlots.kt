package character

import app.scenes.GrandpaScene

/**
 * The slots that a tint colours: grandpa's head and body.
 */
object ActorSlots {
    /**
     * The same slots GrandpaScene gives; nothing is added here.
     */
    fun getTintSlots() = GrandpaScene.getColorSlots()
}
