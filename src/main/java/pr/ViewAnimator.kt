/*
 * Sets alpha to 0 and animates it to 1 over the set duration, which is 0 ms by default.
 */
package pr

import android.view.View

/**
 * Fades a view in.
 */
class ViewAnimator(private val view: View) {
    private var duration = 0L

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun start() {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }
}
