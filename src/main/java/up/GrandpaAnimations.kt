package up

/**
 * Grandpa's clips of leaving the house (happy, sad, plain) and of coming back.
 */
object GrandpaAnimations {
    /**
     * Clip names. The getters return these arrays themselves, not copies.
     */
    private val homeOut = arrayOf("home_out_happy", "home_out_sad", "home_out_2")
    private val homeIn = arrayOf("home_in_scene", "home_in", "home_in_2", "home_in_3", "home_in_4", "home_in_pig")

    fun getHomeOut() = homeOut
    fun getHomeIn() = homeIn
}
