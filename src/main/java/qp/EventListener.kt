package qp

/**
 * The fetch game's events between grandpa's scene and the dog: each goes at once to the listeners of its type.
 */
object EventListener {
    interface Listener<T> {
        fun onEvent(event: T)
    }

    /**
     * An event of that type, from its source, with a value (a distance, a level) and a flag.
     */
    class Event(val type: String, val source: Any?, val value: Float = 0f, val flag: Boolean = false) {
        constructor(type: String, source: Any?, value: Int, flag: Boolean = false) : this(type, source, value.toFloat(), flag)
    }

    class Bus {
        private val listeners = ArrayList<Pair<String, Listener<Event>>>()

        fun addListener(type: String, listener: Listener<Event>) {
            listeners.add(Pair(type, listener))
        }

        fun removeListener(listener: Listener<Event>) {
            listeners.removeAll { it.second === listener }
        }

        fun post(event: Event) {
            listeners.filter { it.first == event.type }.forEach { it.second.onEvent(event) }
        }

        /**
         * Events go at once, so none of the type is left waiting.
         */
        fun cancel(type: String) {}
    }
}
