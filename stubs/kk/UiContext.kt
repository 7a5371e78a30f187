// Stand-in for the landscape renderer's UI context (its atlas and resources), which is not rebuilt: it keeps the
// atlas it is given, and its resources' load finishes at once.
package kk

import rs.core.task.Task2
import rs.lib.mp.pixi.UiAtlas

object UiAtlasConfig {
    fun getPath(size: Int): String = "ui/atlas_$size"

    fun getScale(size: Int): Float = size.toFloat()
}

class UiContext {
    class Resources {
        fun createLoadTask(): Task2 = object : Task2() {
            override fun doStart() = done()
        }
    }

    var atlas: UiAtlas.Atlas? = null
        private set
    val resources = Resources()

    fun attachAtlas(atlas: UiAtlas.Atlas) {
        this.atlas = atlas
    }

    companion object {
        val instance = UiContext()
    }
}
