package rs.core.thread

import android.os.Handler
import android.os.Looper

/**
 * A thread that blocks are posted to; the main thread's here.
 */
open class ThreadController(private val looper: Looper = Looper.getMainLooper()) {
    fun post(block: () -> Unit) {
        Handler(looper).post(block)
    }

    /**
     * Runs at once on the controller's thread, else later on it.
     */
    fun runOrPost(block: () -> Unit) {
        // Runs inline on the looper's own thread, so block may finish before this returns.
        if (Looper.myLooper() == looper) block() else post(block)
    }
}

class ThreadHelper private constructor() {
    /**
     * Throws IllegalStateException off the main thread, naming the current thread.
     */
    fun checkThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not the main thread: " + Thread.currentThread().name }

    companion object {
        private val instance = ThreadHelper()

        fun get(): ThreadHelper = instance
    }
}
