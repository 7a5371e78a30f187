/*
 * Opens the uri in whatever app handles ACTION_VIEW for it, started from the given activity.
 */
package web

import android.app.Activity
import android.content.Intent
import android.net.Uri

object Browser {
    @JvmStatic
    fun open(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
