/*
 * Reads the "landscapes" object from YoModel.options at each use and writes a new one on
 * selection. Location ids go through LocationManager.resolveId, and an unknown location gets
 * NativeLandscapeIds.DEFAULT.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import yo.core.options.AppOptions
import yo.lib.mp.model.YoModel

/**
 * The landscape of each location, kept in the options by the location's resolved id.
 */
class LandscapeManager {
    @JvmField
    var randomController: AndroidRandomLandscapeController? = null
    var diskRepo: LandscapeDiskRepository? = null

    private val landscapes: JsonObject?
        get() = YoModel.options.root["landscapes"] as? JsonObject

    /**
     * A null location id stands for "#home".
     */
    fun findLandscapeIdForLocationId(locationId: String?): String =
        landscapes?.get(YoModel.locationManager.resolveId(locationId ?: "#home"))?.jsonPrimitive?.content ?: NativeLandscapeIds.DEFAULT

    fun resolveLandscapeIdForLocationId(locationId: String): String = findLandscapeIdForLocationId(locationId)

    /**
     * Creates the random controller on first use and keeps it.
     */
    fun getRandomController(): AndroidRandomLandscapeController = randomController ?: AndroidRandomLandscapeController(this).also { randomController = it }

    /**
     * "#random" stands for the landscape the random controller picked; other ids are landscapes themselves.
     */
    fun resolveLandscapeIdOrNull(id: String): String = if (id == "#random") getRandomController().currentId else id

    fun selectLandscape(locationId: String, landscapeId: String) {
        // JsonObject is read-only, so the entries are copied, changed and stored as a new object,
        // in their old order.
        val map = LinkedHashMap(landscapes ?: emptyMap())
        map[YoModel.locationManager.resolveId(locationId)] = JsonPrimitive(landscapeId)
        YoModel.options.root["landscapes"] = JsonObject(map)
        // Set before apply, so the single apply call covers this flag too.
        AppOptions.setLandscapeSelected()
        YoModel.options.apply()
    }
}
