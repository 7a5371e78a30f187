package fa

/**
 * An actor's facing: 1 to the right (the skeleton's own side), 2 to the left; the values past them are turn motions
 * (to face the viewer or away), which an animal plays in place.
 */
object Direction {
    const val RIGHT = 1
    const val LEFT = 2

    /**
     * Zero and any positive delta count as RIGHT.
     */
    fun fromDelta(delta: Float): Int = if (delta < 0) LEFT else RIGHT

    fun fromSign(sign: Int): Int = if (sign < 0) LEFT else RIGHT

    /**
     * Every value other than LEFT gives +1, turn motions included.
     */
    fun toSign(direction: Int): Int = if (direction == LEFT) -1 else 1

    /**
     * Turn motions give LEFT.
     */
    fun opposite(direction: Int): Int = if (direction == LEFT) RIGHT else LEFT

    fun isTurnMotion(direction: Int) = direction > LEFT
}
