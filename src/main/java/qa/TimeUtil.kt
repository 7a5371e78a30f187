package qa

object TimeUtil {
    fun isNaN(time: Double): Boolean = time.isNaN()
}
