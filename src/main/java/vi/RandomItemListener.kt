/*
 * Callback for a tap on a landscape item, passing the index of its category.
 */
package vi

import tj.LandscapeViewItem

interface RandomItemListener {
    fun onItemClick(categoryIndex: Int, item: LandscapeViewItem)
}
