package settings

/**
 * A row of the weather settings that opens a screen: its view id, title and summary.
 */
class PropertyItem(val id: Int, val title: String, val defaultSummary: String, val visible: Boolean = true)
