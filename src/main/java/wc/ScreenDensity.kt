package wc

/**
 * The screen's density, as an index of the renderer's pixel densities.
 */
object ScreenDensity {
    /**
     * Starts at 0, the first density, until the screen's index is set.
     */
    var index = 0
}
