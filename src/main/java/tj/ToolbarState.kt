package tj

/**
 * The organizer's toolbar: its options (16 share, 2 the surprises).
 */
class ToolbarState(@JvmField val isVisible: Boolean, options: List<ToolbarOption>) {
    /**
     * Keeps the list it is given, and getOptions returns that same list.
     */
    class Menu(private val options: List<ToolbarOption>) {
        fun getOptions(): List<ToolbarOption> = options
    }

    @JvmField
    val menu = Menu(options)
}
