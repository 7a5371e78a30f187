/*
 * A village actor named cow with the cow skeleton, which can run a given script.
 */
package op

import rk.LandscapeView
import tc.Script
import xp.VillageActor

/**
 * The village's cow.
 */
class DecoratedActor(view: LandscapeView) : VillageActor(view) {
    init {
        name = "cow"
        setSkeletonFiles(arrayOf("cow.skel"))
    }

    fun startCowScript(script: Script) = runScript(script)
}
