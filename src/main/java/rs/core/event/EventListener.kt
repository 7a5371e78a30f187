package rs.core.event

fun interface EventListener<T> {
    fun onEvent(value: T)
}

typealias Listener<T> = EventListener<T>
