/*
 * Intent extra key, and its value for the banned commenters list.
 */
package commentsui

object BlockedCommentersExtras {
    const val EXTRA_LIST_TYPE = "listType"
    const val LIST_TYPE_BANNED = "banned"
}
