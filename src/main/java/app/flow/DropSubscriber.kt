package app.flow

import observers.Observer
import scheduling.Scheduler
import signals.Signal
import signals.SignalQueue

/**
 * Buffer that drops *new* items once it already holds `capacity` elements.
 */
class DropSubscriber(
    downstream: Observer,
    capacity: Int,
    onOverflow: Scheduler?,
) : BufferSubscriber(downstream, capacity, onOverflow) {

    /**
     * Runs under the buffer lock; with capacity 3 and a full buffer, a fourth item leaves the
     * buffer unchanged.
     */
    override fun handleOverflow(buffer: SignalQueue, item: Signal.Next) {
        // Deliberately drop the incoming value.
    }
}
