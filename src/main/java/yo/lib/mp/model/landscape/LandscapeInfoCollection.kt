package yo.lib.mp.model.landscape

/**
 * The landscapes the app knows, by id: those that come with the app, and the others from the first time one is asked for.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    @JvmStatic
    fun get(id: String): LandscapeInfo = infos.getOrPut(id) { LandscapeInfo(id) }

    /**
     * Unknown ids stay null unless they are native; a native id is created and kept.
     */
    @JvmStatic
    fun getOrNull(id: String): LandscapeInfo? = infos[id] ?: if (id in NativeLandscapeIds.IDS) get(id) else null
}
