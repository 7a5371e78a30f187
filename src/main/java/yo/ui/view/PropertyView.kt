/*
 * Builds a vertical, clickable row of two text views. title is a property backed by the first
 * view, and summary exposes the second view directly, which setSummary also writes.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A settings row: a title above its summary.
 */
class PropertyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    val summary = TextView(context)

    var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        orientation = VERTICAL
        isClickable = true
        addView(titleView)
        addView(summary)
    }

    fun setSummary(text: CharSequence) {
        summary.text = text
    }
}
