/*
 * Lists each aspect from UnitFormatter.UNITS with a radio group of its units, checking the one
 * UnitFormatter uses now; tapping a unit sets it at once.
 */
package yo.host.ui.options

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.services.Host
import app.ui.BaseActivity
import locale.Strings
import units.UnitFormatter

/**
 * The unit of each aspect that UnitFormatter formats.
 */
class UnitsSettingsActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        title = Strings.translate("Units")
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        for ((aspect, units) in UnitFormatter.UNITS) {
            val label = TextView(this)
            label.text = Strings.translate(aspect)
            layout.addView(label)
            val group = RadioGroup(this)
            for (unit in units) {
                val button = RadioButton(this)
                button.text = unit
                group.addView(button)
                button.isChecked = unit == UnitFormatter.getUnit(aspect)
                // Each listener captures its own aspect and unit, so a tap sets only that pair.
                button.setOnClickListener { UnitFormatter.setUnit(aspect, unit) }
            }
            layout.addView(group)
        }
        setContentView(layout)
    }
}
