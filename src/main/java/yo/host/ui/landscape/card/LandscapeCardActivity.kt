package yo.host.ui.landscape.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ak.LandscapeThumbnailLoader
import app.services.Host
import app.ui.BaseActivity
import locale.Strings
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape's card ("landscapeId"): its picture and name, and Select, which gives it back to be picked.
 */
open class LandscapeCardActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        val landscapeId = checkNotNull(intent.getStringExtra("landscapeId"))
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val picture = ImageView(this)
        picture.setImageResource(LandscapeThumbnailLoader.placeholder(if (LandscapeInfo.isLocal(landscapeId)) "author" else "native"))
        layout.addView(picture)
        val name = TextView(this)
        name.text = landscapeId.substringAfterLast('/')
        layout.addView(name)
        val select = Button(this)
        select.text = Strings.translate("Select")
        select.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("landscapeId", landscapeId).putExtra("select", true))
            finish()
        }
        layout.addView(select)
        setContentView(layout)
    }
}
