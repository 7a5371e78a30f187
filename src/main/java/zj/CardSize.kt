package zj

import android.app.Activity
import kotlin.math.roundToInt

class CardSize {
    companion object {
        /**
         * A card is a square of about a third of the screen's shorter side, 96 dp at least.
         */
        fun compute(activity: Activity): Int {
            val metrics = activity.resources.displayMetrics
            // E.g. 1080×1920 at density 3: max(288, 1080 / 3 = 360) = 360 px; the division floors.
            return maxOf((96 * metrics.density).roundToInt(), minOf(metrics.widthPixels, metrics.heightPixels) / 3)
        }
    }
}
