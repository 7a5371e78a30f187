package app.widget.config

import android.widget.RemoteViews

/**
 * Sets what a widget's owner adds to a cell's views, such as its click intents.
 */
fun interface RemoteViewsConfigurator {
    /**
     * Called with the views, to change them in place.
     */
    fun apply(views: RemoteViews)
}
