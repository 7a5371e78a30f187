package script

import rs.lib.mp.spine.SpineObject

/**
 * Poses the skeleton now, with no time passing.
 */
fun SpineObject.refresh() = update(0f)
