/*
 * Builds a location's title, which is simply its name.
 */
package text

import location.LocationInfo

class TitleBuilder(private val location: LocationInfo) {
    fun build(): CharSequence = location.name
}
