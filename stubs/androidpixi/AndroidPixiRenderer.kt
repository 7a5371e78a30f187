// Stand-in for the renderer on Android's GL surface, which is not rebuilt: it runs while its surface is attached.
package androidpixi

import rs.lib.mp.pixi.Renderer

class AndroidPixiRenderer : Renderer("android") {
    private var running = false

    fun isRunning() = running
    fun setRunning(value: Boolean) {
        running = value
    }
}
