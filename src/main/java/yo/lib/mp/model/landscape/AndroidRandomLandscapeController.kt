package yo.lib.mp.model.landscape

/**
 * Picks a random landscape when the user asks for a surprise.
 */
class AndroidRandomLandscapeController(val landscapeManager: LandscapeManager)
