package location

/**
 * Formats location ids for display: "42" shows as "#42".
 */
object LocationText {
    /**
     * A location id as the screens show it.
     */
    fun format(locationId: String): String = "#$locationId"
}
