/*
 * Sets up the dog actor with its name and skeleton file, and runs any script handed to it.
 */
package app.dog

import rk.LandscapeView
import tc.Script
import xp.VillageActor

/**
 * The village's dog.
 */
class DogActor(view: LandscapeView) : VillageActor(view) {
    init {
        name = "dog"
        setSkeletonFiles(arrayOf("dog.skel"))
    }

    fun startDogScript(script: Script) = runScript(script)
}
