package yo.lib.mp.model.landscape.saf

import yo.lib.mp.model.landscape.LandscapeDiskRepository

/**
 * The user's landscapes in the shared folder that the user granted (Storage Access Framework).
 */
class LandscapeSafRepository : LandscapeDiskRepository
