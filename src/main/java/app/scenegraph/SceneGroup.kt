package app.scenegraph

import rs.lib.mp.pixi.Container

/**
 * A group of scenery drawn on one layer (its own, where none is given), at its layer index.
 */
open class SceneGroup(name: String?, parent: Container?, val layerIndex: Int, layer: Container?) : Container() {
    private val layer: Container = layer ?: this

    init {
        if (name != null) setName(name)
        parent?.addChild(this)
    }

    fun getLayer() = layer
}
