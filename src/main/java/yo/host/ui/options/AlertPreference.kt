/*
 * Preference row with a text and one button whose clicks run clickAction; the row itself is made
 * non-clickable. Text and button label are kept in fields, so values set before binding appear at
 * bind, and later setters update the bound views directly. Until the setters are called, the
 * placeholders show.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import yo.app.R

class AlertPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs, 0) {
  private var buttonText: CharSequence = "[Button]"
  private var buttonView: TextView? = null
  var clickAction: (() -> Unit)? = null
  private var text: CharSequence = "[Text]"
  private var textView: TextView? = null

  fun setButtonText(buttonText: CharSequence) {
    this.buttonText = buttonText
    this.buttonView?.setText(buttonText)
  }

  fun setText(text: CharSequence) {
    this.text = text
    this.textView?.setText(text)
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    val root = holder.itemView
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text = text
    this.textView = textView
    val buttonView = root.findViewById<TextView>(R.id.button)
    buttonView.text = buttonText
    buttonView.setOnClickListener(::onButtonClick)
    this.buttonView = buttonView
    // Only the button reacts to taps, not the whole row.
    root.isClickable = false
  }

  private fun onButtonClick(view: View) {
    clickAction?.invoke()
  }
}
