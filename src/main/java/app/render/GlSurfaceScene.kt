/*
 * Scene backed by a GL surface view: it forwards the view's touch events to onTouch and draws with
 * the view's renderer. On dispose it tears down the controller, the touch subscription and the
 * view.
 */
package app.render

import scene.BaseScene
import stage.Stage
import appwindow.AppWindow
import glview.GlSurfaceView
import preload.PreloadTask
import androidpixi.AndroidPixiRenderer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RsMotionEvent

class GlSurfaceScene(
    window: AppWindow,
    val glView: GlSurfaceView,
    clientItem: String,
) : BaseScene(window, clientItem) {

    init {
        glView.onTouch.add(::handleTouch)
    }

    private  fun handleTouch(e: RsMotionEvent?) {
        this.onTouch(e as RsMotionEvent)
    }

    override fun preload(preloadTask: PreloadTask) {
        // Nothing to preload.
    }

    /**
     * The controller is stopped only while the renderer is running, and before the view is
     * disposed, because the renderer belongs to the view.
     */
    override fun dispose() {
        if (getAndroidRenderer().isRunning()) {
            getController().stop()
        }
        glView.onTouch.remove(::handleTouch)
        glView.dispose()
    }

    override fun getRenderer(): Renderer {
        return glView.renderer
    }

    fun getAndroidRenderer(): AndroidPixiRenderer {
        return getRenderer() as AndroidPixiRenderer
    }

    fun getStage(): Stage {
        return stage()
    }
}
