package app.forecast

open class Item(type: ItemType, val id: String, val name: String, note: String?) : ListItem(type, id)
