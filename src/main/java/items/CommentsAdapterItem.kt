package items

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import groups.Item
import groups.ItemGroup
import hb.DayUtils
import model.Comment

/**
 * A row of a comment thread: the comment, and the one it replies to (parent; itself for a thread's first comment),
 * indented by its depth; position is the thread's place in the list, group the node the row belongs to.
 */
class CommentsAdapterItem(val parent: Comment, val comment: Comment, val depth: Int, val position: Int, var group: ItemGroup?) : Item() {
    override fun createView(parent: ViewGroup): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bind(view: View) {
        // createView always makes a TextView, so the cast holds for the views it made.
        val text = view as TextView
        text.text = comment.author + ": " + comment.text
        val padding = DayUtils.dpToPx(view.context, 8)
        // Each level adds three paddings: with an 8 dp base, depth 2 gives 8 + 48 = 56 dp on the
        // left.
        text.setPadding(padding + depth * 3 * padding, padding, padding, padding)
    }
}
