package yj

import android.graphics.Bitmap

/**
 * Leaves an icon as it is.
 */
class IconDecorator {
    /**
     * Hands back the same bitmap instance; nothing is drawn or copied.
     */
    fun decorate(bitmap: Bitmap): Bitmap = bitmap
}
