package ui

/**
 * A control's state on a screen: shown or not, its text, and whether it takes taps.
 */
class ServiceInfo @JvmOverloads constructor(val visible: Boolean, @JvmField val text: String = "") {
    var isEnabled = true

    /**
     * Fixed at construction, so visible and isVisible always agree.
     */
    @JvmField
    val isVisible = visible

    /**
     * A progress that the user may cancel.
     */
    @JvmField
    var isCancelable = false

    /**
     * enabled reads isEnabled and title reads text, so each pair never differs.
     */
    val enabled: Boolean
        get() = isEnabled

    val title: String
        get() = text

    companion object {
        fun fromFlag(visible: Boolean): ServiceInfo = ServiceInfo(visible)
    }
}
