package tc

import rs.core.event.Signal

/**
 * A script that an actor runs (one at a time): it is active from its start until it finishes or is cancelled, and
 * tells its end.
 */
open class Script {
    class Event(val script: Script)

    val endEvent = Signal<Event>()
    var priority = 0
    var isActive = false
        private set
    var isCanceled = false
        private set

    fun start() {
        isActive = true
        onStart()
    }

    fun update(delta: Float) {
        // Updates before start or after the end are ignored.
        if (isActive) onUpdate(delta)
    }

    fun finish() {
        // Finishing twice, or finishing after a cancel, dispatches nothing more.
        if (!isActive) return
        isActive = false
        endEvent.dispatch(Event(this))
    }

    fun cancel() {
        // Marked as cancelled even if it never started or has already ended.
        isCanceled = true
        if (!isActive) return
        isActive = false
        // onCancel runs before the listeners hear of the end.
        onCancel()
        endEvent.dispatch(Event(this))
    }

    protected open fun onStart() {}
    protected open fun onUpdate(delta: Float) {}
    protected open fun onCancel() {}
}

/**
 * Does nothing for that many milliseconds.
 */
class IdleScript(private val delayMs: Int) : Script() {
    private var time = 0f

    override fun onUpdate(delta: Float) {
        time += delta
        // delta is in seconds here, so 500 ms finishes once 0.5 s have added up.
        if (time * 1000 >= delayMs) finish()
    }
}
