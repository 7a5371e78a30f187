package rs.core.event

/**
 * A signal that keeps the last value it was given; setting the value dispatches it.
 */
class ValueSignal<T>(value: T) : Signal<T>() {
    var value: T = value
        set(value) {
            // Dispatches on every set, even when the new value equals the old one.
            field = value
            dispatch(value)
        }
}
