package l8

@Suppress("ClassName")
object p_2 {
    /**
     * The waypoint ids, as a list.
     */
    fun o(vararg ids: Int) = ids.toList()
}
