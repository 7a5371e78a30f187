package app.comments

import groups.ItemGroup
import items.CommentsAdapterItem

/**
 * Tree structure for nested comments.  Each node wraps a [CommentsAdapterItem]
 * and tracks its child replies in a group.
 */
class CommentNode(item: CommentsAdapterItem) : ItemGroup(item) {

    init {
        // The map is filled but not kept.
        val children = HashMap<String, CommentsAdapterItem>()
        // Keyed by comment id; a later entry with the same id would replace an earlier one.
        children[item.comment.id] = item
        for (reply in item.comment.replies) {
            // Leaf replies are added as plain items; only replies with their own replies get a
            // nested group.
            if (reply.replies.isEmpty()) {
                addItem(
                    CommentsAdapterItem(
                        item.comment,
                        reply,
                        item.depth + 1,
                        item.position,
                        this,
                    ),
                )
            } else {
                // Every child keeps the parent comment and position and sits one level deeper than
                // its parent.
                val replyItem = CommentsAdapterItem(
                    item.comment,
                    reply,
                    item.depth + 1,
                    item.position,
                    this,
                )
                val node = CommentNode(replyItem)
                // The item points back to its own group so it can be found from its row.
                replyItem.group = node
                addItem(node)
                // Nested groups start expanded, so a thread shows every reply level at once.
                node.isExpanded = true
            }
        }
    }

}
