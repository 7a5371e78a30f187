package fa

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks later on the app's main thread.
 */
class ThreadDispatcher private constructor() {
    fun post(block: () -> Unit) {
        // Post always queues, even when called on the main thread, so the block never runs inside
        // this call.
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        /**
         * The single instance, created with the class.
         */
        private val instance = ThreadDispatcher()

        fun get(): ThreadDispatcher = instance
    }
}
