package hb

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    @JvmStatic
    fun tinted(context: Context, drawableId: Int, color: Int): Drawable {
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)!!.mutate())
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    @JvmStatic
    fun tintedByColorRes(context: Context, drawableId: Int, colorId: Int): Drawable =
        tinted(context, drawableId, ContextCompat.getColor(context, colorId))
}
