package rc

object MathUtil {
    /**
     * Throws when min is greater than max.
     */
    fun clamp(value: Float, min: Float, max: Float) = value.coerceIn(min, max)

    /**
     * Where the value stands between a and b, as a fraction (past 1 beyond b).
     */
    fun normalize(value: Float, a: Float, b: Float) = (value - a) / (b - a)

    /**
     * For example, t 0.25 from 2 to 6 gives 3; t outside 0 to 1 goes past a or b.
     */
    fun lerp(t: Float, a: Float, b: Float) = a + (b - a) * t

    /**
     * The line through the two points, as a function of x.
     */
    fun lineFrom(a: Vec2, b: Vec2): (Float) -> Float = { x -> a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x) }
}
