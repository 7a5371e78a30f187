/*
 * Reads remote config values from the given source.
 */
package yo.lib.mp.model

class YoRemoteConfig(private val source: RemoteConfigSource) {
    fun getString(key: String): String? = source.getString(key)

    /**
     * Only the exact string "true" counts; "TRUE", "1" or a missing key give false.
     */
    fun getBoolean(key: String): Boolean = getString(key) == "true"

    companion object {
        var DEBUG_NO_CACHE = false
        var lastDownloadAttemptTimestamp = 0L

        /**
         * Makes the next start download the config again.
         */
        fun resetLastDownloadAttemptTimestamp() {
            lastDownloadAttemptTimestamp = 0L
        }
    }
}
