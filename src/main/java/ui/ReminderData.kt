package ui

/**
 * The "remind me" check box: shown or not, checked or not, and its text.
 */
class ReminderData {
    /**
     * Hidden, unchecked and with empty text until set.
     */
    var isVisible = false
    var text = ""
    private var checked = false

    fun isChecked(): Boolean = checked

    fun setChecked(value: Boolean) {
        checked = value
    }
}
