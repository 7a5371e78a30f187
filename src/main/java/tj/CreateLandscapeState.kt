/*
 * Whether to scroll the create row into view; the organizer starts with false.
 */
package tj

class CreateLandscapeState(@JvmField val scrollIntoView: Boolean)
