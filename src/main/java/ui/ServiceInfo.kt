package ui

/**
 * A control's state on a screen: shown or not, its text, and whether it takes taps.
 */
class ServiceInfo(val visible: Boolean, val text: String = "") {
    var isEnabled = true

    val enabled: Boolean
        get() = isEnabled

    val title: String
        get() = text
}
