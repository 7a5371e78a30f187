/*
 * Builds a landscape resource whose path is "landscape/" followed by the id.
 */
package scene

import landscapes.LandscapeResource

object LandscapeRegistry {
    fun load(landscapeId: String): LandscapeResource = LandscapeResource(landscapeId, "landscape/$landscapeId")
}
