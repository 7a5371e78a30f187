/*
 * Loads a drawable resource, mutates it so the tint stays on this instance, then tints it.
 */
package graphics

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object Icons {
    @JvmStatic
    fun tint(context: Context, resId: Int, color: Int): Drawable =
        checkNotNull(ContextCompat.getDrawable(context, resId)).mutate().apply { setTint(color) }
}
