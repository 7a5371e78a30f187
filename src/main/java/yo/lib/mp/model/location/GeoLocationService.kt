package yo.lib.mp.model.location

/**
 * Finds where the device is.
 */
interface GeoLocationService
