package yo.location.ui.mp.search

import rs.core.event.Signal

/**
 * The row that has the focus.
 */
class FocusedItem(val position: Int) {
    class Observable {
        val onChange = Signal<FocusedItem>()
    }
}
