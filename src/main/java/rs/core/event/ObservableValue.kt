package rs.core.event

class ObservableValue<T>(value: T) {
    private val listeners = ArrayList<(T) -> Unit>()

    var value: T = value
        set(value) {
            if (field == value) return
            field = value
            for (listener in ArrayList(listeners)) listener(value)
        }

    fun addListener(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun unsubscribe(listener: (T) -> Unit) = removeListener(listener)

    fun dispose() {
        listeners.clear()
    }
}

typealias ObservableProperty<T> = ObservableValue<T>
