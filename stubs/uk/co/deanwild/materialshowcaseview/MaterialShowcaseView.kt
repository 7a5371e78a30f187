// Stand-in for MaterialShowcaseView (not served): the hint over a view is a plain popup with its text, dismissed by a tap.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

class MaterialShowcaseView(private val target: View, private val text: String, private val onDismiss: () -> Unit) {
    private var popup: PopupWindow? = null

    fun show(activity: Activity) {
        val view = TextView(activity)
        view.text = text
        val window = PopupWindow(view, -2, -2, true)
        window.setOnDismissListener { onDismiss() }
        view.setOnClickListener { window.dismiss() }
        window.showAsDropDown(target)
        popup = window
    }

    fun hide() {
        popup?.dismiss()
    }
}
