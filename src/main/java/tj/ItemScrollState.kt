/*
 * Where to scroll to: a category and a card index within it. toString gives, for example,
 * "native/3".
 */
package tj

class ItemScrollState(@JvmField val categoryId: String, @JvmField val itemIndex: Int) {
    @JvmField
    var immediate = false

    @JvmField
    var scrollCategory = true

    @JvmField
    var centered = false

    override fun toString(): String = "$categoryId/$itemIndex"
}
