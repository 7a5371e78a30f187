/*
 * Holds a value and calls its listeners, in order, with each new value that is not equal to the
 * old one; notifyChanged calls them even when the value has not changed. EventListener observers
 * are wrapped in lambdas kept in a map, so passing the same listener to removeObserver finds and
 * removes its wrapper.
 */
package rs.core.event

class ObservableValue<T>(value: T) {
    private val listeners = ArrayList<(T) -> Unit>()

    var value: T = value
        set(value) {
            // Equal values are skipped, so setting 3 over 3 calls no listener.
            if (field == value) return
            field = value
            // A copy is iterated, so a listener can unsubscribe itself during the call.
            for (listener in ArrayList(listeners)) listener(value)
        }

    private val observers = HashMap<EventListener<T>, (T) -> Unit>()

    val current: T
        get() = value

    /**
     * Tells the listeners of a value that was changed in place.
     */
    fun notifyChanged() {
        for (listener in ArrayList(listeners)) listener(value)
    }

    /**
     * The JVM name differs so it does not clash with the value property's own generated setter.
     */
    @JvmName("changeValue")
    fun setValue(value: T) {
        this.value = value
    }

    fun onChange(listener: (T) -> Unit) = addListener(listener)

    fun observe(listener: EventListener<T>) {
        val function: (T) -> Unit = { listener.onEvent(it) }
        observers[listener] = function
        addListener(function)
    }

    fun observe(listener: (T) -> Unit) = addListener(listener)

    fun observeForever(listener: (T) -> Unit) = addListener(listener)

    fun removeObserver(listener: (T) -> Unit) = removeListener(listener)

    fun removeObserver(listener: EventListener<T>) {
        observers.remove(listener)?.let { removeListener(it) }
    }

    fun addListener(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun unsubscribe(listener: (T) -> Unit) = removeListener(listener)

    fun removeAll() = dispose()

    fun removeAllListeners() = dispose()

    fun dispose() {
        listeners.clear()
        observers.clear()
    }
}

typealias ObservableProperty<T> = ObservableValue<T>
