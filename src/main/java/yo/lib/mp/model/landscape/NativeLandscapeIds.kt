package yo.lib.mp.model.landscape

/**
 * The landscapes that come with the app.
 */
object NativeLandscapeIds {
    const val DEFAULT = "com.yowindow.village"

    @JvmField
    val IDS = arrayOf(DEFAULT, "com.yowindow.station", "com.yowindow.ocean")

    fun findShortId(id: String): String = id.substringAfterLast('.')
}
