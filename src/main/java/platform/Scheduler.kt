/*
 * Wraps a Handler to post work to the handler's thread and to assert that code runs there. main()
 * shares one lazily created main-looper instance.
 */
package platform

import android.os.Handler
import android.os.Looper

class Scheduler(private val handler: Handler) {
    fun post(action: () -> Unit) {
        handler.post(action)
    }

    fun checkThread() {
        // Throws IllegalStateException when called off the handler's looper.
        check(Looper.myLooper() == handler.looper) { "Not the scheduler's thread: " + Thread.currentThread().name }
    }

    companion object {
        private val main by lazy { Scheduler(Handler(Looper.getMainLooper())) }

        fun main(): Scheduler = main
    }
}
