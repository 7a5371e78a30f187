/*
 * Gets a location's info, and throws IllegalStateException when the id is unknown.
 */
package location

object LocationInfoMapper {
    fun fromLocation(locationId: String): LocationInfo = checkNotNull(LocationInfos.get(locationId)) { "Unknown location $locationId" }
}
