package vi

import landscapeui.CategoryCallback

/**
 * A category's edit-mode actions: restore is the primary one, add the secondary.
 */
abstract class CategoryActionListener : CategoryCallback {
    abstract fun onPrimaryAction()

    abstract fun onSecondaryAction()

    /**
     * Subclasses only need to implement the two actions, not the callback's methods.
     */
    override fun onRestore() = onPrimaryAction()

    override fun onAdd() = onSecondaryAction()
}
