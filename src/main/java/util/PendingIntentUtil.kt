/*
 * Wraps PendingIntent's factories and adds FLAG_IMMUTABLE to whatever flags the caller passes.
 */
package util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Pending intents, immutable as Android 12 and later require.
 */
object PendingIntentUtil {
    /**
     * The OR keeps the caller's flags, so FLAG_UPDATE_CURRENT stays set alongside FLAG_IMMUTABLE.
     */
    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)

    fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)
}
