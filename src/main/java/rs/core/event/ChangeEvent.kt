/*
 * Keeps a list of no-argument listeners that run in the order they were added; dispatch iterates a
 * copy, so listeners can add or remove listeners during it.
 */
package rs.core.event

class ChangeEvent {
    private val listeners = ArrayList<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun add(listener: () -> Unit) = addListener(listener)

    fun subscribe(listener: () -> Unit) = addListener(listener)

    fun remove(listener: () -> Unit) = removeListener(listener)

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    fun addOnceListener(listener: Runnable) = addOnce(listener)

    fun addOnce(listener: Runnable) {
        // The wrapper has to refer to itself so it can remove itself before running the listener,
        // which makes it run once.
        var wrapper: (() -> Unit)? = null
        wrapper = {
            removeListener(wrapper!!)
            listener.run()
        }
        addListener(wrapper)
    }

    fun removeAll() {
        listeners.clear()
    }

    fun dispatch() {
        for (listener in ArrayList(listeners)) listener()
    }
}
