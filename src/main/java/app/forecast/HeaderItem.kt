/*
 * A list header row with a title and tag, plus collapsed state and text.
 */
package app.forecast

class HeaderItem(title: String, tag: String) :
    ListItem(ItemType.TYPE_HEADER, tag) {
    var collapsed: Boolean = false
    var text = ""

    init {
        setTitle(title)
    }
}
