/*
 * Read-only build descriptor holding package name, version name, a Long timestamp and an optional
 * build id.
 */
package tracer

class BuildInfo(
    private val packageName: String,
    private val versionName: String,
    private val timestamp: Long,
    private val buildId: String?,
) {
    /**
     * buildId is nullable, so callers must handle a build without one.
     */
    @JvmName("getBuildId")
    fun getBuildId(): String? {
        return buildId
    }

    @JvmName("getTimestamp")
    fun getTimestamp(): Long {
        return timestamp
    }

    @JvmName("getVersionName")
    fun getVersionName(): String {
        return versionName
    }
}
