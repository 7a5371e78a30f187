// Stand-in for the landscape renderer's landscape view, which is not rebuilt: the view that shows a landscape, with
// its renderer, its bounds on screen (800 by 450), its session and configuration, its sky (the sun's place and size)
// and its light (which tints by its colour).
package rk

import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Renderer

class LandscapeView(val landscape: Landscape) {
    private val renderer = Renderer("stand-in")
    val bounds = Rectangle(0f, 0f, 800f, 450f)
    val session = Session()
    val config = Config()
    private val stage = Stage(bounds)
    private val sky = Sky(bounds)
    private val light = Light()

    /**
     * The view's pixels to a world unit.
     */
    private val scale = 1f

    /**
     * The stage, whose root fills the view.
     */
    class Stage(val root: Rectangle)

    fun getStage() = stage

    fun getRenderer() = renderer
    fun getSky() = sky
    fun getLight() = light
    fun getScale() = scale

    class Sky(private val bounds: Rectangle) {
        var sunPosition = rc.Vec2()
        var sunRadius = 0f

        /**
         * Where the sun was last drawn, and whether the sky waits to be drawn again.
         */
        var drawnSun: rc.Vec2? = null
            private set
        var isInvalid = false
            private set

        fun getWidth() = bounds.getWidth()
        fun getHeight() = bounds.getHeight()

        fun updateSun() {
            drawnSun = sunPosition
        }

        fun invalidate() {
            isInvalid = true
        }
    }

    class Light {
        var color = 0xFFFFFF

        /**
         * Multiplies the transform's red, green and blue by the light's colour (the layer and distance change nothing
         * here).
         */
        fun applyLight(transform: FloatArray, distance: Float, layer: String) {
            transform[0] *= (color shr 16 and 0xFF) / 255f
            transform[1] *= (color shr 8 and 0xFF) / 255f
            transform[2] *= (color and 0xFF) / 255f
        }
    }
}
