package subscription

import locale.Strings
import kotlin.math.roundToInt

object PriceFormatter {
    /**
     * What a year costs less than twelve months, as "Save 40%".
     */
    fun formatSavings(monthlyAmountMicros: Long, yearlyAmountMicros: Long): String {
        // With monthly 10,000,000 and yearly 72,000,000 micros, 1 - 72/120 = 0.4 gives 40. The
        // 12.0 keeps the division fractional.
        val percent = (100 * (1 - yearlyAmountMicros / (12.0 * monthlyAmountMicros))).roundToInt()
        return Strings.format("Save {0}%", percent)
    }

    fun format(monthlyAmount: Long, yearlyAmount: Long): String = formatSavings(monthlyAmount, yearlyAmount)
}
