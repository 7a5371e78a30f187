/*
 * Checks how the subscribers hold items for a downstream observer that logs every item, error and
 * completion it gets. Each test feeds items, calls drain, and compares the log with the expected
 * sequence.
 */
package app.flow

import backpressure.BackpressureStrategy
import observers.Observer
import org.junit.Assert.assertEquals
import org.junit.Test

class SubscribersTest {
    private val received = ArrayList<Any?>()
    private val downstream = object : Observer {
        override fun onNext(value: Any?) {
            received.add(value)
        }

        override fun onError(error: Throwable) {
            received.add("error ${error.message}")
        }

        override fun onComplete() {
            received.add("complete")
        }
    }

    @Test
    fun bufferStrategyDropsNewItemsOnceFull() {
        // A buffer of 2 keeps a and b and drops c, the newest one; completion still arrives after
        // them.
        val subscriber = BackpressureStrategy.Buffer(2).create(downstream)
        subscriber.onNextAll(listOf("a", "b", "c"))
        subscriber.onComplete()
        subscriber.drain()
        assertEquals(listOf("a", "b", "complete"), received)
    }

    @Test
    fun latestKeepsTheNewestItems() {
        // With room for 2 and a, b, c sent, the oldest item is dropped, so b and c remain.
        val subscriber = LatestSubscriber(downstream, 2)
        subscriber.onNextAll(listOf("a", "b", "c"))
        subscriber.drain()
        assertEquals(listOf("b", "c"), received)
    }

    @Test
    fun errorDiscardsWhatWaitsAndEndsTheStream() {
        val subscriber = LatestSubscriber(downstream, 2)
        subscriber.onNext("a")
        // The error discards the waiting a and ignores the b sent after it, so only the error
        // reaches downstream.
        subscriber.onError(IllegalStateException("lost"))
        subscriber.onNext("b")
        subscriber.drain()
        assertEquals(listOf("error lost"), received)
    }
}
