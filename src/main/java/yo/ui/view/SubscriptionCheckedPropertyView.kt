/*
 * Lays out a radio button beside a vertical column holding the title and the summary. Each setter
 * writes one child view, and the checked listener is handed straight to the radio button, so it
 * hears taps as well as setChecked calls.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

/**
 * A plan row: a check mark, the title and the summary.
 */
class SubscriptionCheckedPropertyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val check = RadioButton(context)
    private val titleView = TextView(context)
    private val summaryView = TextView(context)

    init {
        orientation = HORIZONTAL
        addView(check)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(summaryView)
        })
    }

    fun setTitle(text: String) {
        titleView.text = text
    }

    /**
     * A null summary leaves the summary view with no text.
     */
    fun setSummary(text: String?) {
        summaryView.text = text
    }

    /**
     * Changing the checked state calls any listener already installed through
     * setOnCheckedChangeListener.
     */
    fun setChecked(value: Boolean) {
        check.isChecked = value
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        check.setOnCheckedChangeListener(listener)
    }
}
