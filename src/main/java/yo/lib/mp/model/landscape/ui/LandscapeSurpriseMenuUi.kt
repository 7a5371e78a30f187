package yo.lib.mp.model.landscape.ui

/**
 * A landscape's own entries for the Surprises menu.
 */
class LandscapeSurpriseMenuUi(val children: List<LandscapeSurpriseMenuItem>)
