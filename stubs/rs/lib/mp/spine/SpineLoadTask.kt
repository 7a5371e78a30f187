// Stand-in for the renderer's Spine loader, which is not rebuilt: it reads the first skeleton named from the Spine
// stand-in's data file (the landscape's zip and the asset store hold no art here).
package rs.lib.mp.spine

import rs.core.task.Task2
import rs.lib.mp.pixi.Renderer

class SpineLoadTask(renderer: Renderer, store: Any?, localPath: String, storePath: String, private val names: Array<String>) : Task2() {
    var obj: SpineObject? = null
        private set

    override fun doStart() {
        obj = SpineObject(SpineData.load(names[0]))
        done()
    }
}
