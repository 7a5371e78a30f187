package yo.lib.mp.model.landscape

/**
 * One view of a landscape (day, night): the photo it is made of and its author, and its water, where it has any.
 */
class LandscapeViewInfo(val id: String) {
    var photoAuthor: String? = null
    var photoUrl: String? = null
    var water: String? = null

    companion object {
        const val ID_DAY = "day"
        const val ID_NIGHT = "night"
    }
}
