package rs.lib.mp.ui

/**
 * A row of a single-choice list.
 */
class ChoiceItem(val id: String, val title: String, val hint: String? = null) {
    /**
     * Mutable, and false when the item is created.
     */
    var isSelected = false
}
