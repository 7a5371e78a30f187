package alarm

import android.net.Uri

/**
 * Where the alarm clocks' content is read from, for those who watch it change.
 */
object AlarmContract {
    object Alarms {
        /**
         * Parsed once; watchers of the alarm list register on this URI.
         */
        val CONTENT_URI: Uri = Uri.parse("content://yo.app.alarms/alarms")
    }
}
