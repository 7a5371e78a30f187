/*
 * The village horse actor, named horse, which loads its own skeleton file and runs any scripts it
 * is handed.
 */
package vp

import rk.LandscapeView
import tc.Script
import xp.VillageActor

/**
 * The village's horse.
 */
class HorseActor(view: LandscapeView) : VillageActor(view) {
    init {
        name = "horse"
        setSkeletonFiles(arrayOf("horse.skel"))
    }

    fun startHorseScript(script: Script) = runScript(script)
}
