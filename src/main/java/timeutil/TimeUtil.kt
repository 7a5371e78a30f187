package timeutil

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Times as the weather server writes them: ISO 8601 in UTC, in milliseconds.
 */
object TimeUtil {
    private const val DAY = 24 * 3600 * 1000L

    /**
     * A new format on each call, since SimpleDateFormat is not thread-safe.
     */
    private fun format(): SimpleDateFormat {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }

    /**
     * Throws on null text and on text that doesn't match the pattern.
     */
    fun parseTime(text: String?): Long = checkNotNull(format().parse(checkNotNull(text))).time

    fun formatTime(time: Long): String = format().format(time)

    /**
     * Floors to UTC midnight. floorMod keeps times before 1970 on the earlier day.
     */
    fun trimToDay(time: Long): Long = time - Math.floorMod(time, DAY)

    /**
     * Now at a place hourOffset hours from UTC.
     */
    fun localNow(hourOffset: Float): Long = System.currentTimeMillis() + (hourOffset * 3600000f).toLong()
}
