/*
 * Callbacks for a category's restore and add actions.
 */
package landscapeui

interface CategoryCallback {
    fun onRestore()

    fun onAdd()
}
