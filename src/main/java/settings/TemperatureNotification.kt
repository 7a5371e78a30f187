package settings

import android.os.Build

/**
 * The notification that shows the temperature in the status bar.
 */
object TemperatureNotification {
    val settings = Settings()

    class Settings {
        var isEnabled = false
    }

    /**
     * True from API level 26, Android O, onwards.
     */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
