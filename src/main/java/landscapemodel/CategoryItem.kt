package landscapemodel

/**
 * A category of landscapes, as its edit-mode actions see it: whether landscapes can be restored into it or added.
 */
open class CategoryItem {
    /**
     * Both start false until the category's owner sets them.
     */
    @JvmField
    var canAdd = false

    @JvmField
    var canRestore = false
}
