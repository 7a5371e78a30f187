/*
 * Maps a long-or-short flag to the matching Toast duration constant.
 */
package hb

import android.widget.Toast

object ToastDuration {
    @JvmStatic
    fun toDuration(longDuration: Boolean): Int = if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
