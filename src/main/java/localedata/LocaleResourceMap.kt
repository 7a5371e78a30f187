package localedata

/**
 * The text resources of the languages that ship beside English, by language code.
 */
object LocaleResourceMap {
    private val resources = HashMap<String, Int>()

    /**
     * Exposed as a Map, so callers see it read-only.
     */
    fun getResources(): Map<String, Int> = resources
}
