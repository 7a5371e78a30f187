package intents

import android.app.PendingIntent
import location.LocationInfo

/**
 * The intent of a click on a widget's item (id), or on its glance when glance is set, at a time (0 for now).
 */
fun interface ItemClickIntentFactory {
    /**
     * As a fun interface it can be a lambda; unlike the location factory, info may be null.
     */
    fun create(id: Int, glance: Boolean, info: LocationInfo?, time: Long): PendingIntent
}

/**
 * The intent of a click on a widget's location.
 */
fun interface LocationClickIntentFactory {
    fun create(id: Int, glance: Boolean, info: LocationInfo, time: Long): PendingIntent
}
