package animation

/**
 * An animation to play on a track: looped or once, and set at once or added after the track's current one.
 */
class TrackParams(val name: String, val loop: Boolean = true, val add: Boolean = false)
