// Stand-in for the landscape's GL surface and its renderer, which are not here: a plain placeholder that names the
// location and the landscape it would show, and keeps the landscape surprises asked of it; and the live wallpaper's
// surface (WallpaperView).
package glview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class GlSurfaceView(context: Context) : TextView(context) {
    val surprises = ArrayList<String>()

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 24f
    }

    fun showLandscape(locationName: String, landscapeId: String) {
        text = "$locationName\n$landscapeId"
    }

    fun requestSurprise(id: String) {
        surprises.add(id)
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
