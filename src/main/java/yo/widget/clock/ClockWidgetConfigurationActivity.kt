/*
 * Gives clock widget configuration a single Done button. The button returns RESULT_OK with the
 * launching intent's widget id and finishes. The small-clock activity reuses this unchanged.
 */
package yo.widget.clock

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import locale.Strings

/**
 * A clock widget's configuration: Done places the widget as it is.
 */
open class ClockWidgetConfigurationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no id in the intent, INVALID_APPWIDGET_ID is read and is returned as is on Done.
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val done = Button(this)
        done.text = Strings.translate("Done")
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
            finish()
        }
        setContentView(done)
    }
}

class ClockSmallWidgetConfigurationActivity : ClockWidgetConfigurationActivity()
