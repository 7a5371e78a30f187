/*
 * Shows a showcase hint over the given view that invites the user to make a landscape from a
 * photo, passing onDismiss to the showcase.
 */
package sj

import android.app.Activity
import android.view.View
import locale.Strings
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

object CreateLandscapeHint {
    @JvmStatic
    fun show(activity: Activity, view: View, onDismiss: () -> Unit): MaterialShowcaseView =
        MaterialShowcaseView(view, Strings.translate("Make a landscape of your own photo"), onDismiss)
}
