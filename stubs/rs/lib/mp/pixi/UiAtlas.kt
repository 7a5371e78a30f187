// Stand-in for the landscape renderer's UI texture atlas (rs.lib.mp.pixi), which is not rebuilt: a load that names
// the atlas's file and finishes at once, with no texture.
package rs.lib.mp.pixi

import rs.core.task.Task2

class UiAtlas(renderer: Any, private val path: String, scale: Float) : Task2() {
    class Atlas(val path: String)

    var atlasOrNull: Atlas? = null
        private set

    override fun doStart() {
        atlasOrNull = Atlas(path)
        done()
    }

    fun requireAtlas(): Atlas = checkNotNull(atlasOrNull)

    companion object {
        fun resolveSize(): Int = 1
    }
}

/**
 * The renderer's pixel densities, by index.
 */
object PixelDensity {
    val ids = arrayOf("mdpi", "hdpi", "xhdpi", "xxhdpi")
}

