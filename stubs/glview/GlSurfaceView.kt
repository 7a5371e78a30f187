// Stand-in for the landscape's GL surface and its renderer, which are not here: a plain placeholder that names the
// location and the landscape it would show, and keeps the landscape surprises asked of it.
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
