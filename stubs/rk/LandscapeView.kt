// Stand-in for the landscape renderer's landscape view, which is not rebuilt: the view that shows a landscape, with
// its renderer, its bounds on screen (800 by 450), its session and configuration.
package rk

import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Renderer

class LandscapeView(val landscape: Landscape) {
    private val renderer = Renderer("stand-in")
    val bounds = Rectangle(0f, 0f, 800f, 450f)
    val session = Session()
    val config = Config()
    private val stage = Stage(bounds)

    /**
     * The stage, whose root fills the view.
     */
    class Stage(val root: Rectangle)

    fun getStage() = stage

    fun getRenderer() = renderer
}
