package yo.lib.mp.model.landscape

/**
 * Where the user's own landscapes are stored.
 */
interface LandscapeDiskRepository
