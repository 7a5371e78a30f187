package rs.core.event

/**
 * A listener that does not need the event's value.
 */
abstract class SimpleEventListener : EventListener<Any?> {
    abstract fun onEvent()

    /**
     * Final, so subclasses implement only the no-argument onEvent; the value is dropped.
     */
    final override fun onEvent(value: Any?) = onEvent()
}
