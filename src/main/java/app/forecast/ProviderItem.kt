/*
 * A provider list row; the three-argument constructor fixes the type to TYPE_PROVIDER.
 */
package app.forecast

open class ProviderItem(type: ItemType, id: String, name: String, note: String?) :
    Item(type, id, name, note) {

    constructor(id: String, name: String, note: String?) : this(
        ItemType.TYPE_PROVIDER,
        id,
        name,
        note,
    )
}
