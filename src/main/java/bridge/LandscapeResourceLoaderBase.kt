/*
 * Platforms implement load to turn a landscape id into its LandscapeResource.
 */
package bridge

import landscapes.LandscapeResource

abstract class LandscapeResourceLoaderBase {
    abstract fun load(landscapeId: String): LandscapeResource
}
