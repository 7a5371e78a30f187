package sp

/**
 * Grandma's clips of leaving her house (a mirrored pair: plain, and carrying) and of coming back.
 */
object AnimationNames {
    /**
     * The pair's order is plain first, then carrying.
     */
    private val mirrored = arrayOf("grandma/home_out", "grandma/home_out_carry")
    private val enter = arrayOf("grandma/home_in")

    fun mirrored() = mirrored
    fun enter() = enter
}
