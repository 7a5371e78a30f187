/*
 * Builds a single-choice dialog from a ListChoiceDialogViewModel. Each item's selected flag is set
 * from the model's selected id, ChoiceAdapter draws the rows, and each tap writes the chosen id
 * back to the model. When dismissOnSelect is false, the dialog carries a custom view whose OK
 * button closes it. When it is true, a tap closes it at once.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import locale.Strings
import res.R
import rs.lib.mp.ui.ChoiceItem
import yo.lib.mp.model.ui.ListChoiceDialogViewModel

class ListChoiceDialog(private val viewModel: ListChoiceDialogViewModel, private val activity: Activity) {
    /**
     * Must be set before createDialog, since it decides whether the OK view is inflated.
     */
    var dismissOnSelect = false
    fun createDialog(): Dialog {
        // Starts as a no-op and is reassigned to dismiss the dialog once the dialog exists. The
        // click lambdas capture the variable itself, so they call the dismissing version.
        var callback: () -> Unit = { noOp() }
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(true)
        builder.setTitle(viewModel.title)
        if (!dismissOnSelect) {
            val choiceView = activity.layoutInflater.inflate(ListChoiceLayouts.dialog, null)
            builder.setView(choiceView)
            val okButton = choiceView.findViewById<Button>(ListChoiceIds.okButton)
            okButton.text = Strings.translate("OK")
            okButton.setOnClickListener { onOkClicked(callback) }
        }
        val items = viewModel.items
        for (item in items) {
            // For example, with selectedId "b" and items a, b, c, only b is marked selected.
            item.isSelected = item.id == viewModel.selectedId.value
        }
        val myAdapter = ChoiceAdapter(activity, ListChoiceLayouts.item, items)
        // The checked index 0 passed here does not decide what is shown. The radio state comes
        // from each item's isSelected in getView.
        builder.setSingleChoiceItems(myAdapter, 0) { dialog, which -> onItemSelected(myAdapter, items, callback, dialog, which) }
        val dialog = builder.create()
        callback = { dismissDialog(dialog) }
        return dialog
    }

    private fun onOkClicked(callback: () -> Unit) {
        callback()
    }

    /**
     * Marks only the tapped position as selected, redraws the rows, and stores its id in the
     * model. For example, tapping index 2 of four items clears 0, 1 and 3 and sets selectedId to
     * items[2].id.
     */
    private fun onItemSelected(adapter: ChoiceAdapter, items: List<ChoiceItem>, callback: () -> Unit, dialog: DialogInterface?, index: Int) {
        adapter.setSelectedPosition(index)
        val item = items[index]
        viewModel.selectedId.value = item.id
        if (dismissOnSelect) {
            callback()
        }
    }

    private fun dismissDialog(dialog: AlertDialog) {
        dialog.dismiss()
    }

    /**
     * Holds the same list as the dialog, so setSelectedPosition changes the model's own items.
     */
    private class ChoiceAdapter(context: Context, textViewResourceId: Int, private val items: List<ChoiceItem>) : ArrayAdapter<ChoiceItem>(context, textViewResourceId, items) {
        fun setSelectedPosition(position: Int) {
            val n = items.size
            for (i in 0 until n) {
                items[i].isSelected = i == position
            }
            notifyDataSetChanged()
        }

        // Binds the choice item at the given position to its row view
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when given one, but reapplies the padding on every bind.
            var convertView = convertView
            if (convertView == null) {
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = layoutInflater.inflate(ListChoiceLayouts.item, parent, false)
            }
            val left = context.resources.getDimensionPixelSize(R.dimen.choice_item_padding_left)
            val right = context.resources.getDimensionPixelSize(R.dimen.choice_item_padding_right)
            val topBottom = context.resources.getDimensionPixelSize(R.dimen.choice_item_padding_vertical)
            convertView!!.setPadding(left, topBottom, right, topBottom)
            val item = checkNotNull(getItem(position))
            val titleTextView = convertView.findViewById<View>(R.id.title) as TextView
            titleTextView.text = item.title
            // A null hint becomes empty text and its view is hidden. Otherwise the hint is
            // rendered as HTML.
            var hint = if (item.hint != null) item.hint.toString() else ""
            val hintTextView = convertView.findViewById<View>(R.id.hint) as TextView
            hintTextView.text = Html.fromHtml(hint)
            hintTextView.visibility = if (TextUtils.isEmpty(item.hint)) View.GONE else View.VISIBLE
            val radioButton = convertView.findViewById<RadioButton>(R.id.radio_button)
            radioButton.isChecked = item.isSelected
            // The radio button ignores taps and focus, so the click goes to the list row and
            // reaches onItemSelected.
            radioButton.isClickable = false
            radioButton.isFocusable = false
            convertView.tag = item
            return convertView
        }
    }

    companion object {
        private fun noOp() {}
    }
}
