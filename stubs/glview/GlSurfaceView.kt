// Stand-in for the landscape's GL surface and its renderer, which are not here: a plain placeholder that names the
// location and the landscape it would show, what the landscape tells of itself, and its actors with their screen
// positions; while it is attached it ticks the landscape every frame (30 a second) and tells of taps. It keeps the
// landscape surprises asked of it. Also the live wallpaper's surface (WallpaperView).
package glview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.widget.TextView
import androidpixi.AndroidPixiRenderer
import rk.Landscape
import rs.core.event.Signal
import rs.lib.mp.pixi.RsMotionEvent
import kotlin.math.roundToInt

class GlSurfaceView(context: Context) : TextView(context) {
    val surprises = ArrayList<String>()
    val onTouch = Signal<RsMotionEvent?>()
    val renderer = AndroidPixiRenderer()

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 24f
    }

    private var title = ""
    var landscapeId: String? = null
        private set
    var landscape: Landscape? = null
        set(value) {
            field = value
            render()
        }

    private val frame = object : Runnable {
        override fun run() {
            landscape?.tick(FRAME_MS / 1000f)
            render()
            postDelayed(this, FRAME_MS)
        }
    }

    /**
     * Names the location and the landscape; another landscape drops the landscape it ticked.
     */
    fun showLandscape(locationName: String, landscapeId: String) {
        if (landscapeId != this.landscapeId) landscape = null
        this.landscapeId = landscapeId
        title = "$locationName\n$landscapeId"
        render()
    }

    private fun render() {
        text = (listOf(title) + listOfNotNull(landscape?.describe()) + landscape?.container?.children.orEmpty().filter { it.isVisible }
            .map { "${it.name} ${it.x.roundToInt()},${it.y.roundToInt()}" }).joinToString("\n")
    }

    /**
     * A tap goes to the touch listeners (the scene), at the stage's point (whose x is 0 in the middle of the view).
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) onTouch.dispatch(RsMotionEvent(event.x - width / 2f, event.y))
        return true
    }

    /**
     * The surface goes: no more frames.
     */
    fun dispose() {
        removeCallbacks(frame)
        renderer.setRunning(false)
        landscape = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        renderer.setRunning(true)
        postDelayed(frame, FRAME_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frame)
        renderer.setRunning(false)
        super.onDetachedFromWindow()
    }

    fun requestSurprise(id: String) {
        surprises.add(id)
    }

    companion object {
        const val FRAME_MS = 33L
    }
}

/**
 * The live wallpaper's surface: its renderer (created with the surface, ready once the landscape is set up) and its
 * stage's sky.
 */
class WallpaperView {
    class Renderer {
        var isCreated = false
        var isReady = false
    }

    class LandscapeView {
        val skyController: km.SkyController? = km.SkyController()
    }

    class Stage {
        val landscapeView = LandscapeView()
    }

    val renderer = Renderer()
    val stage = Stage()

    /**
     * The renderer would show the preloaded landscape now.
     */
    fun onPreloadFinish() {}
}
