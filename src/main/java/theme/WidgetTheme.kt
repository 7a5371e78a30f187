package theme

/**
 * A widget's colours: its theme's name, and the options that change it.
 */
class WidgetTheme(private val name: String, options: Map<String, Any?>) {
    /**
     * Dark text only for "light". Any other name, unknown ones included, gets white.
     */
    val textColor: Int
        get() = if (name == "light") 0xFF212121.toInt() else 0xFFFFFFFF.toInt()

    companion object {
        fun create(theme: String, options: Map<String, Any?>): WidgetTheme = WidgetTheme(theme, options)
    }
}
