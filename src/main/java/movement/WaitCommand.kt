/*
 * Completes once the summed update time, counted in seconds, reaches ms milliseconds. With ms at 0
 * it completes on the first update.
 */
package movement

/**
 * Waits that many milliseconds.
 */
open class WaitCommand(private val ms: Long = 0) : ScriptCommand() {
    private var time = 0f

    override fun update(f: Float) {
        time += f
        if (time * 1000 >= ms) complete()
    }

    override fun describe() = "wait($ms)"
}
