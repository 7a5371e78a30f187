package clock

import android.os.Handler
import android.os.Looper
import rs.core.event.Signal

/**
 * Ticks after delay ms, repeatCount times in all; reset() starts the count and the delay over.
 */
class PurgeTimer(private val delay: Long, private val repeatCount: Int) {
    val onTick = Signal<PurgeTimer>()
    /**
     * Ticks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var ticks = 0
    private val tick = Runnable { onTick() }

    private fun onTick() {
        ticks++
        onTick.dispatch(this)
        // Reposts only while fewer than repeatCount ticks have run, so a count of 1 or less ticks
        // once.
        if (ticks < repeatCount) handler.postDelayed(tick, delay)
    }

    fun start() {
        // Removing first keeps a second start from running two chains.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delay)
    }

    fun reset() {
        handler.removeCallbacks(tick)
        ticks = 0
    }
}
