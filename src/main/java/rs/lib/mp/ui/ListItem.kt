package rs.lib.mp.ui

/**
 * A row of a plain list: its id, title and summary.
 */
class ListItem(val id: String, val title: String) {
    var summary: String? = null
        private set

    /**
     * The only way to change summary, which starts as null.
     */
    fun setSummary(summary: String?) {
        this.summary = summary
    }
}
