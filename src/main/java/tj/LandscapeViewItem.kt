package tj

/**
 * A landscape card of a category.
 */
class LandscapeViewItem(@JvmField val categoryId: String, @JvmField val landscapeId: String, @JvmField val title: String) {
    /**
     * The three flags start as shown: not a header, not selected, title shown.
     */
    @JvmField
    var isHeader = false

    @JvmField
    var selected = false

    @JvmField
    var showTitle = true
}
