/*
 * Builds the organizer's toolbar items, titled by translating "Share" for id 16 and "Surprises"
 * for any other id. Icon items always show as actions, while text items show only if there is
 * room. Both return the added item so callers can set it up further.
 */
package zj

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import locale.Strings
import tj.ToolbarState

/**
 * The organizer's toolbar options: 16 share, 2 surprises.
 */
class ToolbarMenu {
    companion object {
        private fun title(id: Int): String = Strings.translate(if (id == 16) "Share" else "Surprises")

        fun addIconItem(context: Context, menu: Menu, state: ToolbarState, id: Int): MenuItem {
            val item = menu.add(Menu.NONE, id, Menu.NONE, title(id))
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            return item
        }

        fun addTextItem(context: Context, menu: Menu, state: ToolbarState, id: Int): MenuItem {
            val item = menu.add(Menu.NONE, id, Menu.NONE, title(id))
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            return item
        }

        fun finish(menu: Menu) {}
    }
}
