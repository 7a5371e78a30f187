/*
 * A card's change at a position in its category, marked as updated or removed.
 */
package tj

class ItemState(private val categoryId: String, @JvmField val position: Int, @JvmField val item: LandscapeViewItem) {
    @JvmField
    var updated = false

    @JvmField
    var removed = false

    fun getCategoryId(): String = categoryId
}
