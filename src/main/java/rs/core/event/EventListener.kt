/*
 * A one-method listener of values; create, createListener and the Listener alias all wrap a lambda
 * in the same way.
 */
package rs.core.event

fun interface EventListener<in T> {
    fun onEvent(value: T)

    companion object {
        fun <T> create(listener: (T) -> Unit): EventListener<T> = EventListener(listener)
    }
}

typealias Listener<T> = EventListener<T>

fun <T> createListener(listener: (T) -> Unit): EventListener<T> = EventListener(listener)
