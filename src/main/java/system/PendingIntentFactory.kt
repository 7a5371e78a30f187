package system

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * FLAG_IMMUTABLE is added whatever flags the caller passes.
 */
object PendingIntentFactory {
    /**
     * A broadcast; immutable, as Android 12 and later require.
     */
    fun create(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)
}
