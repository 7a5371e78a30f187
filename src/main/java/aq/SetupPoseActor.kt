package aq

import rk.LandscapeView
import xp.VillageActor

/**
 * An actor that stands in its skeleton's rest pose, once its skeleton is set.
 */
class SetupPoseActor(view: LandscapeView) : VillageActor(view)
