package app.grandpa

import fl.SpineActor

/**
 * The bench by the path's point 34: grandpa sits on its left half, anyone else on its right.
 */
class BenchController(private val life: VillageLifePart) {
    /**
     * Compared by identity, so only the very grandpa actor gets the left half; every other actor
     * sits on the right.
     */
    fun getSeatOffsetX(actor: SpineActor) = if (actor === life.grandpaActor) -SEAT_OFFSET else SEAT_OFFSET

    companion object {
        const val SEAT_OFFSET = 30f
    }
}
