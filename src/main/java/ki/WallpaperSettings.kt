/*
 * Stores the wallpaper bar and dark-glass options as booleans in the options' root JSON, and saves
 * them on each change.
 */
package ki

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/**
 * The live wallpaper's options: the bars over the landscape, and dark glass.
 */
object WallpaperSettings {
    class Option(private val key: String) {
        /**
         * A missing or non-boolean value reads as on.
         */
        fun isEnabled(): Boolean = YoModel.options.root[key]?.jsonPrimitive?.booleanOrNull ?: true

        fun setEnabled(value: Boolean) = set(key, value)
    }

    val barsOption = Option("wallpaperBars")

    /**
     * Dark glass stays off until it is set.
     */
    fun isDarkGlass(): Boolean = YoModel.options.root["wallpaperDarkGlass"]?.jsonPrimitive?.booleanOrNull ?: false

    fun setDarkGlass(value: Boolean) = set("wallpaperDarkGlass", value)

    private fun set(key: String, value: Boolean) {
        YoModel.options.root[key] = JsonPrimitive(value)
        // Unlike NotificationSettings, each change is applied at once.
        YoModel.options.apply()
    }
}
