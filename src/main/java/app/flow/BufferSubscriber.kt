/*
 * Queues next, error and complete signals under one lock that it shares with its SignalQueue. When
 * drain is called it replays them to the downstream observer, either inline or on the optional
 * scheduler. Subclasses decide what happens to a value that arrives when the queue already holds
 * capacity items. Once done is set, later onNext, onError and onComplete calls are ignored.
 */
package app.flow

import observers.Observer
import scheduling.Disposable
import scheduling.Scheduler
import signals.Signal
import signals.SignalQueue

/**
 * Base class for subscribers that buffer items when the downstream cannot keep up.
 */
abstract class BufferSubscriber(
    private val downstream: Observer,
    private val capacity: Int,
    private val onOverflow: Scheduler?,
) : Disposable {

    private val lock = Any()
    private val buffer = SignalQueue(lock)
    private var done = false
    /**
     * Set while a drain loop runs, so concurrent drain calls return instead of starting a second
     * loop.
     */
    private var emitting = false

    override val isDisposed: Boolean
        get() = synchronized(lock) { done }

    /**
     * Called when the buffer reaches `capacity`.
     * Implementations must handle dropping/replacing logic.
     */
    abstract fun handleOverflow(buffer: SignalQueue, item: Signal.Next)

    fun onNext(item: Any?) {
        synchronized(lock) {
            if (done) return
            if (buffer.size >= capacity) {
                handleOverflow(buffer, Signal.Next(item))
            } else {
                buffer.offer(Signal.Next(item))
            }
        }
    }

    /**
     * Push multiple items into the buffer.
     */
    fun onNextAll(items: List<Any?>) {
        // Holds the lock across the whole batch so other producers cannot interleave; the nested
        // lock in onNext is reentrant.
        synchronized(lock) {
            for (item in items) {
                onNext(item)
            }
        }
    }

    fun onError(error: Throwable) {
        synchronized(lock) {
            if (done) return
            done = true
            // Pending values are discarded so the error is the next signal delivered.
            buffer.clear()
            buffer.offer(Signal.Error(error))
        }
    }

    fun onComplete() {
        synchronized(lock) {
            if (done) return
            done = true
            buffer.offer(Signal.Complete)
        }
    }

    /**
     * Delivers the buffered signals downstream, through [onOverflow] when one is set.
     */
    fun drain() {
        synchronized(lock) {
            if (emitting) return
            emitting = true
        }
        if (onOverflow != null) {
            onOverflow.schedule { drainLoop() }
        } else {
            drainLoop()
        }
    }

    private fun drainLoop() {
        while (true) {
            // Each signal is polled under the lock but delivered outside it; on an empty queue
            // emitting is reset and the return exits drainLoop.
            val signal = synchronized(lock) {
                buffer.poll() ?: run {
                    emitting = false
                    return
                }
            }

            when (signal) {
                is Signal.Next -> downstream.onNext(signal.value)
                is Signal.Error -> downstream.onError(signal.error)
                Signal.Complete -> downstream.onComplete()
            }
        }
    }

    override fun dispose() {
        synchronized(lock) {
            done = true
            buffer.clear()
        }
    }
}
