package location

/**
 * What the app knows of a place.
 */
class LocationInfo(
    val id: String,
    val name: String,
    val hasRadar: Boolean,
    val weatherStation: String? = null,
)
