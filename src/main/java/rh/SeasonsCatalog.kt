package rh

/**
 * The seasons a location's landscape can be held in, and their names' keys.
 */
object SeasonsCatalog {
    val seasonIds = listOf("spring", "summer", "autumn", "winter", "naked")

    /**
     * Every id in seasonIds has an entry here; other ids give null.
     */
    val seasonNameKeys = mapOf("spring" to "Spring", "summer" to "Summer", "autumn" to "Autumn", "winter" to "Winter", "naked" to "Late autumn")
}
