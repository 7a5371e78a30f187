package up

/**
 * Grandpa's mood, from 0 (low) to 1 (happy).
 */
class Mood(val value: Float) {
    val isHappy get() = value >= 0.6f
    val isLow get() = value < 0.3f
}
