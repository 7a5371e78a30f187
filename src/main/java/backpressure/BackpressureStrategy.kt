package backpressure

/**
 * How items wait when the downstream can't take them yet.
 */
sealed class BackpressureStrategy {
    /**
     * Items wait in a buffer of at most this many.
     */
    class Buffer(val capacity: Int) : BackpressureStrategy()
}
