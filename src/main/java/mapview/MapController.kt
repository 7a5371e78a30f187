package mapview

/**
 * A map shown on a screen.
 */
interface MapController
