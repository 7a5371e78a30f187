/*
 * Holds the texts, buttons, options and actions that a screen uses to draw a dialog; it is visible
 * unless told otherwise.
 */
package ui

/**
 * A dialog that a view model asks its screen to show.
 */
open class AlertData() {
    /**
     * Lets a caller build a hidden dialog state by passing false.
     */
    constructor(isVisible: Boolean) : this() {
        this.isVisible = isVisible
    }

    var title: String? = null
    @JvmField
    var message: String? = null
    /**
     * Only setPositiveButton writes this, and the same holds for negativeButton.
     */
    var positiveButton: String? = null
        private set
    var negativeButton: String? = null
        private set
    var onNegativeClick: (() -> Unit)? = null
    @JvmField
    var isVisible = true

    @JvmField
    var options: Array<sr.AlertOption>? = null
    var permissionRequest = 0
    var primaryAction: (() -> Unit)? = null
    var secondaryAction: (() -> Unit)? = null
    var tertiaryAction: (() -> Unit)? = null

    fun setPositiveButton(text: String) {
        positiveButton = text
    }

    fun setNegativeButton(text: String) {
        negativeButton = text
    }
}
