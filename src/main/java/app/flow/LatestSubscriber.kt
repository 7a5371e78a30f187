package app.flow

import observers.Observer
import scheduling.Scheduler
import signals.Signal
import signals.SignalQueue

/**
 * Buffer that keeps only the newest `capacity` elements.
 */
class LatestSubscriber(
    downstream: Observer,
    capacity: Int,
    onOverflow: Scheduler? = null,
) : BufferSubscriber(downstream, capacity, onOverflow) {

    /**
     * Runs under the buffer lock, so the size stays at capacity: with capacity 2 holding A, B, a
     * new C leaves B, C.
     */
    override fun handleOverflow(buffer: SignalQueue, item: Signal.Next) {
        // Drop the oldest, then append the new one.
        buffer.poll()
        buffer.offer(item)
    }
}
