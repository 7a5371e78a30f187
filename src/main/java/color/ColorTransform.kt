package color

/**
 * A colour transform that multiplies red, green and blue by the value.
 */
fun Float.toColorTransform() = floatArrayOf(this, this, this, 1f)

/**
 * A colour transform that multiplies alpha by the value.
 */
fun createAlphaTransform(alpha: Float) = floatArrayOf(1f, 1f, 1f, alpha)
