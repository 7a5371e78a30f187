/*
 * Sets up a village actor named cat with its skeleton file, and runs scripts handed to it.
 */
package kp

import rk.LandscapeView
import tc.Script
import xp.VillageActor

/**
 * The village's cat.
 */
class StaticActor(view: LandscapeView) : VillageActor(view) {
    init {
        name = "cat"
        setSkeletonFiles(arrayOf("cat.skel"))
    }

    fun startCatScript(script: Script) = runScript(script)
}
