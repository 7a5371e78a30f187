/*
 * Declares a SwitchCompat subclass that adds no behaviour of its own.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class YoSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs)
