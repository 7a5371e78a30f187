package app.scenes

import app.grandpa.VillageLandscape
import rk.LandscapeView
import up.Mood
import xp.ActorScript
import xp.VillageActor

/**
 * Grandpa as the village shows him; his scenes begin once he has started.
 */
class HolidayActor(private val view: LandscapeView) : VillageActor(view) {
    /**
     * Set once by start and never reset.
     */
    var isStarted = false
        private set

    init {
        setSkeletonFiles(arrayOf("grandpa.skel"))
    }

    fun start() {
        isStarted = true
    }

    fun getMood() = Mood(view)

    /**
     * Dresses him in the skin.
     */
    fun setSkinName(name: String) {
        skinName = name
        // Records the name and applies it to the skeleton at once.
        spineObject.skeleton.setSkin(name)
    }

    /**
     * Plays the scene in place of the one he plays.
     */
    fun startGrandpaScript(script: ActorScript) = (view.landscape as VillageLandscape).getLifePart().startScene(script)
}
