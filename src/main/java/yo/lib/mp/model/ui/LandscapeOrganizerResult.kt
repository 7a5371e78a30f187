package yo.lib.mp.model.ui

/**
 * How the organizer ended: 10 a landscape picked, 11 cancelled.
 */
class LandscapeOrganizerResult(val resultCode: Int, val isLandscapeModified: Boolean) {
    var isInvalidated = false
}
