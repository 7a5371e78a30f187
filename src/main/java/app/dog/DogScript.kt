package app.dog

import app.grandpa.Script
import app.grandpa.VillageLifePart
import kotlin.math.abs

/**
 * The village's dog: its visits when it has nothing to do, or the script it runs now (the fetch game, its retreat).
 */
class DogScript(val visits: Script, private val life: VillageLifePart) {
    /**
     * Who sets the dog its games: grandpa's scene.
     */
    inner class ActionController {
        val script get() = life.scene
    }

    val actor get() = visits.actor
    val actionController = ActionController()
    var currentScript: DogBaseScript? = null
        private set

    /**
     * Near grandpa, within reach of a pat.
     */
    val isNear get() = abs(actor.worldX - life.grandpa.worldX) < NEAR
    val content get() = actor.spineObject

    fun onActorReady(callback: (DogScript) -> Unit) = actor.onReady { callback(this) }

    /**
     * Starts the fetch game.
     */
    fun startScript() = run(DogFetch(this))

    fun run(script: DogBaseScript?) {
        // Set before start, so the script's start hooks already see it as current; null leaves no
        // script.
        currentScript = script
        script?.start()
    }

    /**
     * The game is over: the dog rests.
     */
    fun idle() {
        (currentScript as? DogFetch)?.finish()
    }

    companion object {
        /**
         * Index 2 is the head clip GrabCommand plays on track 2.
         */
        val animationNames = arrayOf("idle", "walk/default", "idle/tracks/head_stick_up")
        const val NEAR = 120f
    }
}
