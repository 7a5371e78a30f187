package rs.core.event

/**
 * A base for values that tell observers of their changes.
 */
open class Observable {
    val onChange = Signal<Any?>()

    /**
     * Dispatches on onChange; the value given to observers may be null.
     */
    protected fun notifyObservers(value: Any?) {
        onChange.dispatch(value)
    }
}
