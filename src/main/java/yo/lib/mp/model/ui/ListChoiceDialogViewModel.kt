package yo.lib.mp.model.ui

import rs.core.event.ObservableValue
import rs.lib.mp.ui.ChoiceItem

/**
 * A single choice among items: the id of the chosen one.
 */
class ListChoiceDialogViewModel(val title: String, val items: List<ChoiceItem>, selectedId: String?) {
    val selectedId = ObservableValue(selectedId)
}
