/*
 * Shows a progress bar beside a text label; a tap on the view fires onCancel only while
 * setCancelable(true) is in force.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import rs.core.event.ChangeEvent

/**
 * A spinner with its text; a tap cancels it where it is cancelable.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField
    val onCancel = ChangeEvent()
    private val text = TextView(context)
    private var cancelable = false

    init {
        addView(ProgressBar(context))
        addView(text)
        // While cancelable is false, taps are ignored and onCancel is not dispatched.
        setOnClickListener { if (cancelable) onCancel.dispatch() }
    }

    fun setText(message: CharSequence) {
        text.text = message
    }

    fun setCancelable(value: Boolean) {
        cancelable = value
    }
}
