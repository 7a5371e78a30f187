/*
 * Dispatches a value to its listeners in the order they were added; a listener added through
 * addOnce is removed just before its first call.
 */
package rs.core.event

open class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()
    private val onceListeners = HashSet<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun addListener(listener: EventListener<T>) = add(listener)

    fun addOnce(listener: EventListener<T>) {
        listeners.add(listener)
        onceListeners.add(listener)
    }

    fun addOnceListener(listener: EventListener<T>) = addOnce(listener)

    fun subscribe(listener: EventListener<T>) = add(listener)

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun removeListener(listener: EventListener<T>) = remove(listener)

    fun dispose() = removeAll()

    fun removeAllListeners() = removeAll()

    fun removeAll() {
        listeners.clear()
        onceListeners.clear()
    }

    fun dispatch(value: T) {
        // A copy is walked, so listeners added during a dispatch are called only from the next
        // dispatch.
        for (listener in ArrayList(listeners)) {
            // Removal comes before the call, so a once-listener that dispatches again is not
            // called a second time.
            if (onceListeners.remove(listener)) listeners.remove(listener)
            listener.onEvent(value)
        }
    }
}

typealias EventSignal<T> = Signal<T>
