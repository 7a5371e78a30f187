package app.flow

import backpressure.BackpressureStrategy
import observers.Observer
import scheduling.Scheduler

/**
 * Factory helper to turn a [BackpressureStrategy] into a subscriber.
 */
fun BackpressureStrategy.create(
    downstream: Observer,
    onOverflow: Scheduler? = null,
): BufferSubscriber = when (this) {
    is BackpressureStrategy.Buffer -> DropSubscriber(downstream, capacity, onOverflow)
}
