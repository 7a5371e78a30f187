package hb

import android.content.Context
import kotlin.math.roundToInt

object DayUtils {
    /**
     * How many first days of a forecast widget show only their temperature: maxDays, or none when it is negative.
     */
    @JvmStatic
    fun getDayCount(context: Context?, maxDays: Int): Int = maxDays.coerceAtLeast(0)

    /**
     * 8 dp at density 2.75 gives 22 px. A null context throws.
     */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int = (dp * checkNotNull(context).resources.displayMetrics.density).roundToInt()
}
