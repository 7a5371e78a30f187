/*
 * Shows one popup at a time. show first dismisses any popup that is open, then reports a tapped
 * position through onItemSelected; on dismissal it clears those item listeners and fires
 * onDismiss.
 */
package dn

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import rs.core.event.ChangeEvent
import rs.core.event.Signal

/**
 * A row's menu: a popup of its actions at the row's button.
 */
class ItemContextMenu {
    val onDismiss = ChangeEvent()
    val onItemSelected = Signal<Int>()
    private var popup: ListPopupWindow? = null

    fun show(activity: Activity, anchor: View, items: List<String>) {
        dismiss()
        val popup = ListPopupWindow(activity)
        this.popup = popup
        popup.anchorView = anchor
        popup.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, items))
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            onItemSelected.dispatch(position)
            popup.dismiss()
        }
        popup.setOnDismissListener {
            // Item listeners last for one showing only, so callers add them again for each show.
            onItemSelected.removeAll()
            onDismiss.dispatch()
        }
        popup.show()
    }

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    fun release() {
        dismiss()
        // After release, the onDismiss listeners are gone as well.
        onDismiss.removeAll()
    }
}
