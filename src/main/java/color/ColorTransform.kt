package color

/**
 * A colour transform that multiplies red, green and blue by the value.
 */
fun Float.toColorTransform() = floatArrayOf(this, this, this, 1f)
