package host

import rs.core.event.Event

/**
 * The selected location, or what is known of a location, changed.
 */
class LocationChangeEvent(val locationId: String, val data: Any? = null) : Event("change")
