/*
 * A debug screen with an hours field and a button. The button reloads the selected location's
 * stored current weather, sets its start time to now plus the entered hours, and stores it back,
 * then shifts the stored forecast with an offset of 0. The status line shows the shifted weather
 * or a message.
 */
package yo.host.ui.options

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.services.Host
import app.ui.BaseActivity
import locale.Strings
import weather.WeatherLoad
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.debug.DebugWeatherUtil

/**
 * Debug tools: shifts the selected location's weather, as the server gave it, to start the given hours from now.
 */
class DebugSettingsActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Debug")
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val hours = EditText(this)
        // Signed input lets the shift go into the past.
        hours.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        hours.setText("0")
        val status = TextView(this)
        val button = Button(this)
        button.text = Strings.translate("Shift weather time")
        // Text that doesn't parse as a number counts as 0 hours.
        button.setOnClickListener { status.text = shiftWeather(hours.text.toString().toFloatOrNull() ?: 0f) }
        layout.addView(hours)
        layout.addView(button)
        layout.addView(status)
        setContentView(layout)
    }

    private fun shiftWeather(hourOffset: Float): String {
        // With no selected location the status is left empty.
        val id = YoModel.locationManager.findSelectedLocationId() ?: return ""
        val current = WeatherLoad.reload(id, "current") ?: return Strings.translate("No weather")
        // Hours become ms: 2 hours gives now plus 7,200,000 ms.
        val shifted = DebugWeatherUtil.adjustCurrentDomStartTime(current, System.currentTimeMillis() + (hourOffset * 3600000f).toLong())
        WeatherLoad.store(id, "current", shifted)
        // The server's forecast days run in UTC: its offset is 0.
        WeatherLoad.reload(id, "forecast")?.let { WeatherLoad.store(id, "forecast", DebugWeatherUtil.adjustForecastDomStartTime(it, 0f)) }
        return shifted.toString()
    }
}
