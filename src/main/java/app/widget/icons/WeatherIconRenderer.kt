package app.widget.icons

import android.widget.RemoteViews
import yo.app.R

/**
 * The weather icons of the widgets, by the sky of the weather.
 */
object WeatherIconRenderer {
    private val icons = mapOf("Clear" to R.drawable.icon_clear, "Rain" to R.drawable.icon_rain, "Snow" to R.drawable.icon_snow)

    fun getBaseSize(): Int = 48

    fun setIcon(views: RemoteViews, id: Int, iconName: String?, sizePx: Int) {
        // Sky names other than Clear, Rain and Snow, or null, get the overcast icon.
        views.setImageViewResource(id, icons[iconName] ?: R.drawable.icon_overcast)
    }
}
