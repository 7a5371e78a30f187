package bn

/**
 * What the location search gives back: the place picked, and whether a place was picked or renamed.
 */
class LocationSearchResult {
    /**
     * Read-only outside this class; the set functions below are the only writers. All start unset.
     */
    var locationId: String? = null
        private set
    var isLocationChanged = false
        private set
    var isLocationRenamed = false
        private set

    fun setLocationId(value: String?) {
        locationId = value
    }

    fun setLocationChanged(value: Boolean) {
        isLocationChanged = value
    }

    fun setLocationRenamed(value: Boolean) {
        isLocationRenamed = value
    }
}
