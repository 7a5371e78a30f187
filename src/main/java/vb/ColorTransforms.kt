package vb

/**
 * A colour transform: the factors of red, green, blue and alpha.
 */
fun colorTransform(brightness: Float) = floatArrayOf(brightness, brightness, brightness, 1f)

fun createColorTransform(brightness: Float) = colorTransform(brightness)
