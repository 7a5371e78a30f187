/*
 * Posts forecast notifications on the "forecast" channel and reads text values out of a forecast
 * interval's JSON object.
 */
package shared

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import locale.Strings
import yo.app.R

/**
 * The notifications that the forecast gives rise to (rain, temperature leaps).
 */
object ForecastNotifications {
    private const val CHANNEL_ID = "forecast"

    /**
     * Returns the string content of the key and throws NullPointerException when the key is
     * missing.
     */
    fun text(interval: JsonObject, key: String): String = interval[key]!!.jsonPrimitive.content

    fun post(context: Context, id: Int, title: String, text: String) {
        // The channel is created before every post, because Android 8 and later need a channel
        // before they show a notification.
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, Strings.translate("Forecast"), NotificationManager.IMPORTANCE_DEFAULT))
        val notification = NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.weather_icon)
            .setContentTitle(Strings.translate(title)).setContentText(text).setAutoCancel(true).build()
        // Posting again with the same id replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
