// Stand-in for the landscape renderer's rectangle type (rs.lib.mp.pixi), which is not rebuilt.
package rs.lib.mp.pixi

class Rectangle(val x: Float, val y: Float, private val width: Float, @get:JvmName("heightValue") val height: Float) {
    fun getWidth() = width
    fun getHeight() = height
}
