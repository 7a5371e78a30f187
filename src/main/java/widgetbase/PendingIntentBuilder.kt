/*
 * A one-method callback that builds a PendingIntent on demand and can be written as a lambda.
 */
package widgetbase

import android.app.PendingIntent

fun interface PendingIntentBuilder {
    fun build(): PendingIntent
}
