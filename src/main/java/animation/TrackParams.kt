package animation

/**
 * An animation to play on a track: looped or once, and set at once or added after the track's current one;
 * held at its end, and at a time scale.
 */
class TrackParams(val name: String, val loop: Boolean = true, val add: Boolean = false, val hold: Boolean = false, val timeScale: Float = 1f)
