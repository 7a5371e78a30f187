package bq

import rk.LandscapeView
import xp.VillageActor

/**
 * An actor with no behaviour of its own, once its skeleton is set.
 */
class SimpleActor(view: LandscapeView) : VillageActor(view)
