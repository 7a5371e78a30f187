package dn

/**
 * A row of a list that the user picks from, by its id.
 */
open class ListItem(val id: String)
