package app.main

import rs.core.event.Signal

/**
 * The entries the user can go back through, the latest on top. A pop tells which entry is on top after it, null when
 * none is left.
 */
class BackStack {
    open class Entry

    class LocationEntry(@JvmField val locationId: String?) : Entry() {
        override fun equals(other: Any?): Boolean = other is LocationEntry && other.locationId == locationId

        /**
         * Agrees with equals; a null locationId hashes to 0.
         */
        override fun hashCode(): Int = locationId.hashCode()
    }

    class Event(@JvmField val entry: Entry?) : rs.core.event.Event("pop")

    @JvmField
    val events = Signal<Event>()
    private val entries = ArrayList<Entry>()

    fun isEmpty(): Boolean = entries.isEmpty()

    fun canGoBack(): Boolean = entries.isNotEmpty()

    fun peek(): Entry? = entries.lastOrNull()

    fun push(entry: Entry) {
        entries.add(entry)
    }

    /**
     * Check canGoBack first: on an empty stack removeAt(-1) throws before anything is dispatched.
     */
    fun pop() {
        entries.removeAt(entries.size - 1)
        events.dispatch(Event(peek()))
    }

    fun popToRoot() {
        entries.clear()
        events.dispatch(Event(null))
    }

    /**
     * Unlike popToRoot, this dispatches no event.
     */
    fun clear() {
        entries.clear()
    }
}
