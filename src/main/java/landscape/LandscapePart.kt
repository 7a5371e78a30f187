package landscape

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * A part of a landscape: a group of its scenery.
 */
open class LandscapePart(id: String) : Container() {
    init {
        // The id doubles as the container's name.
        setName(id)
    }

    fun add(part: DisplayObject) = addChild(part)
}
