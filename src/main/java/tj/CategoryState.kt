package tj

/**
 * A change of one category: updated (added or changed), removed, or else its cards changed; itemIndex -1 for none.
 */
class CategoryState(@JvmField val categoryId: String) {
    @JvmField
    var updated = false

    @JvmField
    var removed = false

    @JvmField
    var itemIndex = -1
}
