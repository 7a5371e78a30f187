package events

/**
 * The village's events ("rain", "beware_road", the fetch game's "dog_fetch_*", ...), which go at once to the listeners
 * of their type.
 */
object EventListeners {
    interface EventListener<T> {
        fun onEvent(event: T)
    }

    /**
     * An event of that type, from its source (the script it concerns, where one does), with a value (a distance, a
     * level) and a flag.
     */
    class Event(@get:JvmName("typeValue") val type: String, val source: Any? = null, val value: Float = 0f, val flag: Boolean = false) {
        /**
         * Int values are kept as Float; for example 3 is stored as 3f.
         */
        constructor(type: String, source: Any?, value: Int, flag: Boolean = false) : this(type, source, value.toFloat(), flag)

        /**
         * The property's JVM getter is renamed typeValue so it does not clash with this getType.
         */
        fun getType() = type
        /**
         * Null where there is no source or the source is not a Script.
         */
        fun getSource() = source as? app.grandpa.Script
    }

    class EventBus {
        /**
         * Kept in subscription order. A listener subscribed twice to a type is called twice for
         * each event.
         */
        private val listeners = ArrayList<Pair<String, EventListener<Event>>>()

        fun subscribe(type: String, listener: EventListener<Event>) {
            listeners.add(Pair(type, listener))
        }

        fun addListener(type: String, listener: EventListener<Event>) = subscribe(type, listener)

        fun unsubscribe(listener: EventListener<Event>) {
            // Matches by identity and drops the listener from every type it was subscribed to.
            listeners.removeAll { it.second === listener }
        }

        fun removeListener(listener: EventListener<Event>) = unsubscribe(listener)

        fun dispatch(event: Event) {
            // The filter builds a copy first, so listeners may subscribe or unsubscribe during
            // dispatch without breaking this loop. One removed mid-dispatch still gets this event.
            listeners.filter { it.first == event.type }.forEach { it.second.onEvent(event) }
        }

        fun post(event: Event) = dispatch(event)

        /**
         * Events go at once, so none of the type is left waiting.
         */
        fun cancel(type: String) {}
    }
}
