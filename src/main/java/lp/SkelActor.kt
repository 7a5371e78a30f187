package lp

import rk.LandscapeView
import xp.VillageActor

/**
 * An actor of the skeleton named, which its script plays.
 */
class SkelActor(view: LandscapeView) : VillageActor(view)
