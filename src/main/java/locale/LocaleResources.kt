/*
 * Holds the locale provider; reading it before setProvider throws.
 */
package locale

object LocaleResources {
    lateinit var provider: LocaleSource.Provider
        private set

    fun setProvider(provider: LocaleSource.Provider) {
        this.provider = provider
    }
}
