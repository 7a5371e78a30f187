package app.data

/**
 * A number that may be missing.
 */
class OptionalValue(private val value: Float?) {
    fun isEmpty(): Boolean = value == null

    /**
     * Throws IllegalStateException when empty; check isEmpty first.
     */
    fun getValue(): Float = checkNotNull(value)
}
