package sr

/**
 * A short message a view model asks its screen to show.
 */
class MessageData(val text: String, val isLong: Boolean)
