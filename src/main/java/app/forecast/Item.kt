/*
 * A selectable row whose id doubles as the list item's tag; it carries a selection flag and an
 * attached handler.
 */
package app.forecast

open class Item(type: ItemType, val id: String, val name: String, note: String?) : ListItem(type, id) {
    var isSelected = false
        private set
    private var handler: ProviderItemHandler? = null

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    fun setHandler(handler: ProviderItemHandler) {
        this.handler = handler
    }
}
