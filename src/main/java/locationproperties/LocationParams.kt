package locationproperties

/**
 * Parameters required to show location properties.
 */
class LocationParams(val locationId: String, val home: Boolean)
