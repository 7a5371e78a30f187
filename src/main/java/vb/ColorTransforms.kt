package vb

import color.ColorTransformUtil

/**
 * A colour transform: the factors of red, green, blue and alpha.
 */
fun colorTransform(brightness: Float) = floatArrayOf(brightness, brightness, brightness, 1f)

object ColorTransforms {
    // Red, green and blue all scale by the brightness, and alpha stays 1.
    fun fromBrightness(brightness: Float) = colorTransform(brightness)

    /**
     * A colour transform that tints by the colour (0xRRGGBB).
     */
    fun fromColor(color: Int) = colorTransform(1f).also { ColorTransformUtil.setColor(it, color, 1f) }
}
