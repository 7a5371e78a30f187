package signals

sealed class Signal {
    class Next(val value: Any?) : Signal()

    class Error(val error: Throwable) : Signal()

    object Complete : Signal()
}

/**
 * A first-in first-out queue of signals, guarded by the lock its owner shares.
 */
class SignalQueue(private val lock: Any) {
    /**
     * ArrayDeque is not thread-safe on its own, so every access goes through the shared lock.
     */
    private val queue = ArrayDeque<Signal>()

    val size: Int
        get() = synchronized(lock) { queue.size }

    fun offer(signal: Signal) = synchronized(lock) { queue.addLast(signal) }

    /**
     * Returns null when the queue is empty. It does not wait for a signal.
     */
    fun poll(): Signal? = synchronized(lock) { queue.removeFirstOrNull() }

    fun clear() = synchronized(lock) { queue.clear() }
}
