package tj

/**
 * A landscape as the categories screen lists it.
 */
class OrganizerItem(val categoryId: String, val landscapeId: String, val title: String)
