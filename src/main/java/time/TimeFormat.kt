/*
 * Formats milliseconds as a date, or as a timestamp to the minute, in the default time zone.
 * Locale.US keeps the digits ASCII, and a new formatter is made on each call.
 */
package time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormat {
    fun formatDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))

    fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(Date(time))
}
