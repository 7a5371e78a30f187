/*
 * Wraps RemoteViews setters so callers pass plain flags and values. The helpers that take a method
 * name make RemoteViews call that setter on the view when the views are applied.
 */
package app.widget.remote

import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

/**
 * Sets the view properties that RemoteViews reaches only through method names.
 */
object RemoteViewsHelper {
    /**
     * Hidden views use GONE, so they take no layout space.
     */
    @JvmStatic
    fun setVisible(views: RemoteViews, id: Int, visible: Boolean) = views.setViewVisibility(id, if (visible) View.VISIBLE else View.GONE)

    @JvmStatic
    fun setSelected(views: RemoteViews, id: Int, selected: Boolean) = views.setBoolean(id, "setSelected", selected)

    @JvmStatic
    fun setColorFilter(views: RemoteViews, id: Int, color: Int) = views.setInt(id, "setColorFilter", color)

    @JvmStatic
    fun setBackgroundColor(views: RemoteViews, id: Int, color: Int) = views.setInt(id, "setBackgroundColor", color)

    @JvmStatic
    fun setImageAlpha(views: RemoteViews, id: Int, alpha: Int) = views.setInt(id, "setImageAlpha", alpha)

    /**
     * The size is in scaled pixels, so it follows the user's font scale.
     */
    @JvmStatic
    fun setTextSize(views: RemoteViews, id: Int, sp: Int) = views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
}
