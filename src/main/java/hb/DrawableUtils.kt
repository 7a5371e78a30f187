/*
 * Tints drawable resources through Icons.tint, taking either a color value or a color resource id.
 */
package hb

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import graphics.Icons

object DrawableUtils {
    @JvmStatic
    fun tinted(context: Context, drawableId: Int, color: Int): Drawable = Icons.tint(context, drawableId, color)

    /**
     * The color resource is resolved with the context's theme before tinting.
     */
    @JvmStatic
    fun tintedByColorRes(context: Context, drawableId: Int, colorId: Int): Drawable =
        Icons.tint(context, drawableId, ContextCompat.getColor(context, colorId))
}
