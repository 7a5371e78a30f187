package app.forecast

open class ListItem(val type: ItemType, val tag: String? = null) {
    private var title: String? = null

    fun setTitle(title: String) {
        this.title = title
    }
}
