package events

/**
 * The village's events ("rain", "beware_road", "disappear", ...), which scenes subscribe to by type.
 */
object EventListeners {
    interface EventListener<T> {
        fun onEvent(event: T)
    }

    /**
     * An event of that type, from the script it concerns, where one does.
     */
    class Event(private val type: String, private val source: app.grandpa.Script? = null) {
        fun getType() = type
        fun getSource() = source
    }

    class EventBus {
        private val listeners = ArrayList<Pair<String, EventListener<Event>>>()

        fun subscribe(type: String, listener: EventListener<Event>) {
            listeners.add(Pair(type, listener))
        }

        fun unsubscribe(listener: EventListener<Event>) {
            listeners.removeAll { it.second === listener }
        }

        fun dispatch(event: Event) {
            listeners.filter { it.first == event.getType() }.forEach { it.second.onEvent(event) }
        }
    }
}
