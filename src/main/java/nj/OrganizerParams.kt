package nj

/**
 * What the organizer is opened for: the location whose landscape it picks.
 */
class OrganizerParams(val locationId: String)
