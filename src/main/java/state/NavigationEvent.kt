package state

/**
 * A request to open the screen of the given id.
 */
class NavigationEvent(val id: Int)
