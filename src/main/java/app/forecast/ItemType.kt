package app.forecast

enum class ItemType {
    TYPE_HEADER,
    TYPE_PROVIDER,
}
