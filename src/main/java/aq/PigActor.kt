package aq

import fl.SpineActor
import rs.lib.mp.spine.SpineObject

/**
 * The pig that comes out of grandpa's house and runs with him.
 */
class PigActor(spine: SpineObject) : SpineActor(spine)
