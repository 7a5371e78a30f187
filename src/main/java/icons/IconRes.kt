/*
 * Gives the app icon and weather icon drawable resource ids.
 */
package icons

import yo.app.R

object IconRes {
    val appIcon: Int
        get() = R.drawable.app_icon
    val weatherIcon: Int
        get() = R.drawable.weather_icon
}
