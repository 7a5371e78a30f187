/*
 * A station list row that holds its provider id, an optional station and display state.
 * formatDistance scales distance by 1000 before formatting it as a localized label.
 */
package app.forecast

import locale.Strings
import location.StationInfo
import units.UnitFormatter

class StationItem(id: String, name: String, val providerId: String, var station: StationInfo?) : Item(
    ItemType.TYPE_STATION, id, name, null,
) {
    var label: String? = null
    var favorite = false
    var loaded = false
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * NaN means no distance is known, and formatDistance then returns an empty string.
     */
    var distance: Float = Float.NaN
    var note: String = ""
    /**
     * Computed once, on first read, so later changes to station or its flags aren't reflected. It
     * is true only for one specific provider id with a station that is available and not hidden.
     */
    val aerisAvailable by lazy { computeAerisAvailable(this) }

    fun formatDistance(): String {
        val distance = this.distance
        if (distance.isNaN()) {
            return ""
        }
        val distanceString: String = UnitFormatter.format(
            "distance",
            distance * 1000,
            true,
        )
        return Strings.localize("Distance") + " - " + distanceString
    }

    /**
     * Gives the base string, then ": id/providerId".
     */
    override fun toString(): String {
        var result = super.toString() + ": " + id
        val providerId = providerId
        result += "/$providerId"
        return result
    }

    companion object {
        private fun computeAerisAvailable(item: StationItem): Boolean = "aeris" == item.providerId &&
            item.station != null &&
            item.station!!.isAvailable() &&
            !item.station!!.isHidden()
    }
}
