package yo.lib.mp.model.landscape

/**
 * Picks a random landscape when the user asks for a surprise, and for the locations whose landscape is "#random".
 */
class AndroidRandomLandscapeController(val landscapeManager: LandscapeManager) {
    var currentId: String = NativeLandscapeIds.IDS.random()
        private set

    /**
     * The current landscape is being shown: the next one is another.
     */
    fun seeCurrent() {
        // Needs at least two ids: with only one, the filtered list is empty and random() throws.
        currentId = NativeLandscapeIds.IDS.filter { it != currentId }.random()
    }
}
