package theme

/**
 * ARGB, fully opaque. toInt wraps the value into a negative Int.
 */
object Colors {
    /**
     * The grey of the icons of disabled items.
     */
    const val DEFAULT = 0xff9e9e9e.toInt()
}
