/*
 * Shows a landscape card: a vertical layout with a frame holding CoverFragment and a Select button
 * below. The id comes from the "landscapeId" extra, which must be present. Select returns
 * RESULT_OK with that id and select=true, then finishes.
 */
package yo.host.ui.landscape.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.services.Host
import app.ui.BaseActivity
import cover.CoverFragment
import landscapes.LandscapeItem
import locale.Strings
import yo.app.R

/**
 * A landscape's card ("landscapeId"): its cover, and Select, which gives it back to be picked.
 */
open class LandscapeCardActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        // checkNotNull throws IllegalStateException if the extra is missing.
        val landscapeId = checkNotNull(intent.getStringExtra("landscapeId"))
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val container = FrameLayout(this)
        // The frame needs this id so the fragment transaction can add the cover into it.
        container.id = R.id.card_cover
        layout.addView(container)
        val select = Button(this)
        select.text = Strings.translate("Select")
        select.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("landscapeId", landscapeId).putExtra("select", true))
            finish()
        }
        layout.addView(select)
        setContentView(layout)
        // Only on a fresh start; after recreation the fragment manager restores the cover itself.
        if (savedState == null) {
            val cover = CoverFragment()
            // The second value is what follows the last '/' and then the last '.', e.g. "a/b/c.d"
            // gives "d".
            val item = LandscapeItem(landscapeId, landscapeId.substringAfterLast('/').substringAfterLast('.'))
            cover.arguments = Bundle().apply { putString("item", item.toObject().toString()) }
            supportFragmentManager.beginTransaction().add(container.id, cover).commitNow()
        }
    }
}
