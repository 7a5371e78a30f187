// Stand-in for the landscape renderer's landscape view, which is not rebuilt: the stage container of a landscape's
// actors and its renderer; the GL surface (glview.GlSurfaceView) ticks it each frame.
package rk

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Renderer

open class LandscapeView {
    private val renderer = Renderer("stand-in")
    val container = Container()

    fun getRenderer() = renderer

    /**
     * A frame of the landscape's life, delta seconds after the last.
     */
    open fun tick(delta: Float) {}
}
