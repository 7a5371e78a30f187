/*
 * Toggles a view's visibility: setVisible hides it with GONE, which frees its space, and setShown
 * hides it with INVISIBLE, which keeps its space.
 */
package views

import android.view.View

object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * An INVISIBLE view, as setShown(false) leaves it, also reads false.
     */
    @JvmStatic
    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    /**
     * Shown or kept in the layout but invisible.
     */
    @JvmStatic
    fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.INVISIBLE
    }
}
