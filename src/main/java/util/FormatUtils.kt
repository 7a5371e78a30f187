package util

import platform.Scheduler
import runtime.AppContext
import java.text.NumberFormat
import java.util.Currency

object FormatUtils {
    fun threadController(): Scheduler = AppContext.instance.threadController

    /**
     * The amount, in millionths of the currency's unit, as the user's locale writes money.
     */
    fun formatPrice(currency: String, amountMicros: Long): String {
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(currency)
        // For example, 1_990_000 micros in the currency formats as 1.99 in it.
        return format.format(amountMicros / 1_000_000.0)
    }
}
