package fj

import androidx.lifecycle.ViewModel
import rs.core.event.Signal
import tj.OrganizerItem

/**
 * The categories screen: the landscapes it lists, and what the user does there.
 */
class LandscapeCategoriesViewModel : ViewModel() {
    /**
     * The whole list is sent as one value.
     */
    val items = Signal<List<OrganizerItem>>()
    val option = Signal<OrganizerItem>()
    val item = Signal<OrganizerItem>()
    val query = Signal<String>()
    val itemClick = Signal<OrganizerItem>()
}
