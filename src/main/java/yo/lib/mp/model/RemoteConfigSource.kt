package yo.lib.mp.model

/**
 * The values that the remote config service hands out, by key.
 */
interface RemoteConfigSource {
    /**
     * Null when the key has no value.
     */
    fun getString(key: String): String?
}
