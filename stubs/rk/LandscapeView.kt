// Stand-in for the landscape renderer's landscape view, which is not rebuilt: the view that shows a landscape, with
// its renderer, its bounds on screen (800 by 450), its session and configuration, its sky (the sun's place and size)
// and its light (which tints by its colour).
package rk

import color.ColorTransformUtil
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
        private var drawnSun: rc.Vec2? = null
        private var invalid = false

        fun getWidth() = bounds.getWidth()
        fun getHeight() = bounds.getHeight()

        fun updateSun() {
            drawnSun = sunPosition
        }

        fun invalidate() {
            invalid = true
        }
    }

    /**
     * A white light.
     */
    class Light {
        private val color = 0xFFFFFF

        /**
         * Multiplies the transform's red, green and blue by the light's colour (the layer and distance change nothing
         * here).
         */
        fun applyLight(transform: FloatArray, distance: Float, layer: String) {
            val light = floatArrayOf(1f, 1f, 1f, 1f).also { ColorTransformUtil.setColor(it, color, 1f) }
            for (i in 0..2) transform[i] *= light[i]
        }
    }
}
