/*
 * Checks that handlers added through UncaughtHandlers chain on the default uncaught handler,
 * newest first. The previous default is saved when the test is built and put back after each test.
 */
package app.logging

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class UncaughtHandlersTest {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }

    @Test
    fun newestHandlerRunsFirstAndTheOlderOneStillRunsWhenItThrows() {
        val calls = ArrayList<String>()
        // Cleared first, so that only the two added handlers run.
        Thread.setDefaultUncaughtExceptionHandler(null)
        UncaughtHandlers.addDefaultHandler { _, e -> calls.add("old ${e.message}") }
        UncaughtHandlers.addDefaultHandler { _, e ->
            calls.add("new ${e.message}")
            throw IllegalStateException("new handler failed")
        }

        // The newer handler's exception is the one that comes out, and the older handler has still
        // run before it.
        val thrown = assertThrows(IllegalStateException::class.java) {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException("crash"))
        }

        assertEquals(listOf("new crash", "old crash"), calls)
        assertEquals("new handler failed", thrown.message)
    }
}
