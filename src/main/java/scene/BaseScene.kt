package scene

import appwindow.AppWindow
import preload.PreloadTask
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RsMotionEvent
import stage.Stage

/**
 * A scene of a window: its stage (the landscape it shows), which it hands touches to, and its controller.
 */
abstract class BaseScene(val window: AppWindow, val clientItem: String) {
    /**
     * Runs the scene's frames until stopped.
     */
    class Controller {
        /**
         * Starts as true; once stopped, nothing here sets it running again.
         */
        var isRunning = true
            private set

        fun stop() {
            isRunning = false
        }
    }

    /**
     * One per scene; stage() always returns this same stage.
     */
    private val stage = Stage()
    private val controller = Controller()

    fun stage() = stage
    fun getController() = controller

    fun onTouch(event: RsMotionEvent) {
        // Touches are dropped while the stage has no landscape.
        stage.landscape?.onTouch(event)
    }

    abstract fun preload(preloadTask: PreloadTask)
    abstract fun dispose()
    abstract fun getRenderer(): Renderer
}
