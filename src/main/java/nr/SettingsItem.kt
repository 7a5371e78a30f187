package nr

/**
 * One row of a settings screen, found in its preference XML by key.
 */
open class SettingsItem(private val key: String, val title: String) {
    /**
     * Shown unless set false.
     */
    var isVisible = true

    fun key(): String = key
}
