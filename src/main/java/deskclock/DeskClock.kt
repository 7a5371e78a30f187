package deskclock

object DeskClock {
    /**
     * Null until setProviderAuthority is called; a later call replaces it.
     */
    var providerAuthority: String? = null
        private set

    fun setProviderAuthority(authority: String) {
        providerAuthority = authority
    }
}
