package bn

/**
 * What the location properties screen changed: the home (changed) and the name.
 */
class LocationResult {
    /**
     * All start unset; the screen fills in what changed.
     */
    var changed = false
    var locationId: String? = null
    var nameChanged = false
}
