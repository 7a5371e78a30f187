package app.grandpa

import qa.TimeUtil

/**
 * Grandma's milk bowl: full from when she sets it out; the milk is ready (settled) after a minute, and the cats have
 * emptied it after an hour.
 */
class MilkBowl {
    /**
     * A value of -1 marks an empty bowl, and any time from TimeUtil.now() counts as filled.
     */
    private var filledAt = -1L

    fun fill() {
        filledAt = TimeUtil.now()
    }

    fun empty() {
        filledAt = -1L
    }

    fun isFull() = filledAt >= 0
    fun isReady() = isFull() && TimeUtil.now() - filledAt >= READY_MS
    /**
     * A depleted bowl is also ready, since an hour always passes the minute.
     */
    fun isDepleted() = isFull() && TimeUtil.now() - filledAt >= DEPLETED_MS

    companion object {
        /**
         * This is 60,000 ms; DEPLETED_MS is 3,600,000 ms.
         */
        const val READY_MS = 60 * 1000L
        const val DEPLETED_MS = 60 * 60 * 1000L
    }
}
