/*
 * Creates a new LandscapeOpenTask for the given landscape info on each call.
 */
package app.main

import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeTasks {
    companion object {
        fun createOpenTask(info: LandscapeInfo): LandscapeOpenTask = LandscapeOpenTask(info)
    }
}
