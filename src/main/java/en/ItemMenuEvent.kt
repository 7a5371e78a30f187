package en

import android.view.View
import dn.ListItem

/**
 * The menu button of a row was tapped: the row's item, and the button to show the menu at.
 */
class ItemMenuEvent(val item: ListItem, val anchor: View)
