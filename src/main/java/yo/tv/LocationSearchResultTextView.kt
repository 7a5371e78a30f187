package yo.tv

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.search.FadeScaleAnimator

/**
 * The label of a TV search result row; it shows as selected, zoomed in, while its row has the focus.
 */
class LocationSearchResultTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Nullable, since a setSelected call made from the base constructor would find this field
     * still unset.
     */
    private val animator: FadeScaleAnimator? = FadeScaleAnimator(this, 1.2f, 150)

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        animator?.animate(selected, false)
    }
}
