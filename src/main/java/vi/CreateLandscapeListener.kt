/*
 * The create row's callbacks: its two buttons' clicks, the hint and the state.
 */
package vi

import android.view.View
import tj.CreateLandscapeState

interface CreateLandscapeListener {
    fun showHint(view: View)

    fun onCreateLandscape()

    fun hideHint()

    fun getState(): CreateLandscapeState?

    fun onPrimaryClick()

    fun onSecondaryClick()
}
