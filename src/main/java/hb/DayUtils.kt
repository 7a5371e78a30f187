package hb

import android.content.Context
import kotlin.math.roundToInt

object DayUtils {
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int = (dp * checkNotNull(context).resources.displayMetrics.density).roundToInt()
}
