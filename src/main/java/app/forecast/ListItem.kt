/*
 * Base row: its kind, an optional tag and a title set later.
 */
package app.forecast

open class ListItem(val type: ItemType, val tag: String? = null) {
    var title: String? = null
        private set

    fun setTitle(title: String) {
        this.title = title
    }
}
