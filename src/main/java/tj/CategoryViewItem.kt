package tj

import landscapemodel.CategoryItem

/**
 * A row of the organizer: a category and its landscape cards. listType 0 lays the cards out in a two-row grid.
 */
class CategoryViewItem(@JvmField val id: String, @JvmField val label: String) : CategoryItem() {
    @JvmField
    var items: List<LandscapeViewItem> = emptyList()

    @JvmField
    var editMode = false

    @JvmField
    var isExpandable = false

    @JvmField
    var isNew = false

    @JvmField
    var showCreateLink = false

    /**
     * 1 by default; 0 is the only value that gives the grid.
     */
    @JvmField
    var listType = 1

    @JvmField
    var isHeader = false

    /**
     * Depends only on id, so it stays the same across rebuilds of the rows.
     */
    fun stableId(): Long = id.hashCode().toLong()
}
