package app.forecast

/**
 * A row that tells of a failed load and offers to retry.
 */
class ErrorItem(val buttonText: String, val text: String) : ListItem(ItemType.TYPE_ERROR)
