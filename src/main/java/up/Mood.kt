package up

/**
 * Grandpa's mood, from 0 (low) to 1 (happy); its type is 0 low, 1 middling, 2 happy.
 */
class Mood(val value: Float) {
    val isHappy get() = value >= 0.6f
    fun isLow() = value < 0.3f

    fun value() = value
    fun getLevel() = value
    fun isTired() = value < 0.5f
    fun getType() = if (isLow()) 0 else if (isHappy) 2 else 1
}
