package app.decor

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * A piece of the landscape's scenery (a building, a bush, a hill), at its distance from the viewer; a fixed one does
 * not move with the view.
 */
open class Decoration(name: String, private var distance: Float) : DisplayObject() {
    var isFixed = false
    /**
     * Null until setLayer; once set, it can be replaced but never cleared to null.
     */
    private var layer: Container? = null

    init {
        setName(name)
    }

    fun getDistance() = distance
    fun setDistance(value: Float) {
        distance = value
    }

    fun getLayer() = layer
    fun setLayer(value: Container) {
        layer = value
    }
}
