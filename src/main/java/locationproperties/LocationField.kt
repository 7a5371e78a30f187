/*
 * Holds the label and text of a location ID row; both are set only when setLocationId gets a
 * non-null ID, and reading them before that throws.
 */
package locationproperties

import locale.Strings.localize
import location.LocationText

class LocationField {
    var isLocationSet: Boolean = false
        private set

    lateinit var label: String

    lateinit var text: String

    fun setLocationId(locationId: String?) {
        isLocationSet = locationId != null
        if (locationId != null) {
            label = localize("Location ID")
            text = LocationText.format(locationId)
        }
    }
}
