package app.comments

import groups.ExpandableAdapter
import items.CommentsAdapterItem

/**
 * Recycler adapter for displaying comments in a tree view.  Replies are
 * represented using [CommentNode] groups.
 */
class CommentsAdapter : ExpandableAdapter() {

    init {
        // Ids must stay constant per item for the recycler to keep row state across updates.
        setHasStableIds(true)
    }

    /**
     * Returns a stable id for the given item based on its underlying comment.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) as CommentsAdapterItem
        // Derived from the comment's hash, so two items for equal comments, or colliding hashes,
        // get the same id.
        return item.comment.hashCode().toLong()
    }
}
