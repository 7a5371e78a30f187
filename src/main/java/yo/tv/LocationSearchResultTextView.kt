package yo.tv

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The label of a TV search result row; it shows as selected while its row has the focus.
 */
class LocationSearchResultTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
