package color

/**
 * A colour transform that multiplies alpha by the value.
 */
fun createAlphaTransform(alpha: Float) = floatArrayOf(1f, 1f, 1f, alpha)

object ColorTransformUtil {
    /**
     * Sets the transform's red, green and blue factors to the colour's (0xRRGGBB) and its alpha factor to the alpha.
     */
    fun setColor(transform: FloatArray, color: Int, alpha: Float) {
        // 0xFF8000 gives red 1, green 128/255 (about 0.5) and blue 0.
        transform[0] = (color shr 16 and 0xFF) / 255f
        transform[1] = (color shr 8 and 0xFF) / 255f
        transform[2] = (color and 0xFF) / 255f
        transform[3] = alpha
    }
}
