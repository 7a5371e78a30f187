/*
 * Binds the create row. Each refresh sets both buttons' translated texts and routes their clicks
 * to the listener, camera as primary and gallery as secondary.
 */
package vi

import android.app.Activity
import android.view.View
import android.widget.Button
import locale.Strings
import rj.BaseViewHolder
import yo.app.R
import java.lang.ref.WeakReference

/**
 * The create row: a landscape from a camera photo or from the gallery.
 */
class CreateLandscapeViewHolder(view: View, private val listener: CreateLandscapeListener) : BaseViewHolder(view) {
    private var activity: WeakReference<Activity?>? = null

    override fun getViewType(): Int = 7

    fun setActivity(activity: WeakReference<Activity?>) {
        this.activity = activity
    }

    /**
     * Each call replaces both click listeners, so repeated refreshes do not stack handlers.
     */
    fun refresh() {
        val camera = itemView.findViewById<Button>(R.id.camera_button)
        camera.text = Strings.translate("Camera")
        camera.setOnClickListener { listener.onPrimaryClick() }
        val gallery = itemView.findViewById<Button>(R.id.gallery_button)
        gallery.text = Strings.translate("Gallery")
        gallery.setOnClickListener { listener.onSecondaryClick() }
        // The hint anchors to the camera button, only when the state asks to scroll into view; a
        // null state shows none.
        if (listener.getState()?.scrollIntoView == true) listener.showHint(camera)
    }
}
