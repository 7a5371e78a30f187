package fk

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Each execute creates a main-looper Handler and queues the task; it never runs inline.
 */
object Threads {
    /**
     * Runs on the main thread.
     */
    val main = Executor { Handler(Looper.getMainLooper()).post(it) }
}
