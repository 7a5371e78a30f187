package c9

@Suppress("ClassName")
object m_2 {
    /**
     * The smaller of the two.
     */
    fun d(a: Int, b: Int) = minOf(a, b)
}
