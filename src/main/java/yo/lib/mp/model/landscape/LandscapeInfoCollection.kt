package yo.lib.mp.model.landscape

/**
 * The landscapes the app knows, by id; a landscape is known from the first time it is asked for.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    fun get(id: String): LandscapeInfo = infos.getOrPut(id) { LandscapeInfo(id) }
}
