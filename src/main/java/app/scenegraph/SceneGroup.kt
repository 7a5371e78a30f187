package app.scenegraph

import rs.lib.mp.pixi.Container

/**
 * A group of scenery drawn on one layer, its own.
 */
open class SceneGroup : Container() {
    /**
     * Returns the group itself, so the layer and the group are one object.
     */
    fun getLayer(): Container = this
}
