package app.widget.clock

import android.util.SizeF
import android.widget.RemoteViews

/**
 * One widget's views for each of its sizes (Android 12 and later), from which the home screen takes the one that
 * fits.
 */
object SizedRemoteViews {
    /**
     * A null size or view throws NullPointerException at the !! checks.
     */
    fun create(sizeToView: Map<out SizeF?, RemoteViews?>): RemoteViews = RemoteViews(sizeToView.entries.associate { it.key!! to it.value!! })
}
