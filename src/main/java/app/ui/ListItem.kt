/*
 * Mutable model for a list row holding an id, type, text fields, flags and timestamps. The
 * three-argument constructor uses type 0. createSeparator builds a type-1 item with an empty id,
 * no caption and the hint "separator".
 */
package app.ui

class ListItem(id: String, type: Int, caption: String?, hint: String?) {
    @JvmField
    var itemId: String
    @JvmField
    var type = 0
    @JvmField
    var caption: String?
    @JvmField
    var hint: String?
    @JvmField
    var enabled = false
    @JvmField
    var title: String? = null
    @JvmField
    var description: String? = null
    /**
     * Both timestamps start at -1, and nothing here assigns them.
     */
    var createdTime: Long = -1
    var modifiedTime: Long = -1
    @JvmField
    var selected = false
    var tag: String? = null
    constructor(id: String, caption: String?, hint: String?) : this(id, 0, caption, hint) {}

    init {
        itemId = id
        this.type = type
        this.caption = caption
        this.hint = hint
    }

    override fun toString(): String {
        return "item id=" + itemId
    }

    companion object {
        fun createSeparator(): ListItem {
            val item = ListItem("", null, "separator")
            item.type = 1
            return item
        }
    }
}
