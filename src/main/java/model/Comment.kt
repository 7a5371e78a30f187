package model

/**
 * A comment on a location's weather, with the replies to it.
 */
class Comment(val id: String, val author: String, val text: String, val replies: List<Comment>)
