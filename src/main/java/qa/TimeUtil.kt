package qa

/**
 * dayOfYear reads the time in the device's default time zone.
 */
object TimeUtil {
    fun now() = System.currentTimeMillis()

    /**
     * The day of the year (1 to 366) of that local time.
     */
    fun dayOfYear(localTime: Long): Int = java.util.Calendar.getInstance().apply { timeInMillis = localTime }.get(java.util.Calendar.DAY_OF_YEAR)

    fun isNaN(time: Double): Boolean = time.isNaN()
}
