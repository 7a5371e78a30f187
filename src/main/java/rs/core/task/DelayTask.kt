package rs.core.task

import android.os.Handler
import android.os.Looper

/**
 * Finishes delay ms after it starts.
 */
class DelayTask(private val delay: Long) : Task2() {
    override fun doStart() {
        // Finishes on the main thread, whichever thread started the task.
        Handler(Looper.getMainLooper()).postDelayed({ done() }, delay)
    }
}
