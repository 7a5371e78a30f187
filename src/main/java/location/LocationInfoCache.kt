/*
 * Looks up the info on each call through LocationInfoMapper; nothing is stored here.
 */
package location

object LocationInfoCache {
    fun get(id: String): LocationInfo = LocationInfoMapper.fromLocation(id)
}
