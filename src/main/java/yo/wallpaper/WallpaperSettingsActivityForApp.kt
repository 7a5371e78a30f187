/*
 * Once the host is created, builds a vertical list of two switches for the wallpaper options. Each
 * switch starts from the current setting and writes every toggle straight back to
 * WallpaperSettings, with no separate save step.
 */
package yo.wallpaper

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import app.services.Host
import app.ui.BaseActivity
import ki.WallpaperSettings
import locale.Strings

/**
 * The live wallpaper's options, opened from the app's settings.
 */
class WallpaperSettingsActivityForApp : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Wallpaper")
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(switch(Strings.translate("Show bars"), WallpaperSettings.barsOption.isEnabled()) { WallpaperSettings.barsOption.setEnabled(it) })
        layout.addView(switch(Strings.translate("Dark glass"), WallpaperSettings.isDarkGlass()) { WallpaperSettings.setDarkGlass(it) })
        setContentView(layout)
    }

    /**
     * The initial checked state is set before the listener is attached, so showing the current
     * value does not call onChange.
     */
    private fun switch(text: String, checked: Boolean, onChange: (Boolean) -> Unit): Switch {
        val view = Switch(this)
        view.text = text
        view.isChecked = checked
        view.setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        return view
    }
}
