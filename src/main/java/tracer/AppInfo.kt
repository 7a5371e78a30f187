/*
 * Read-only record of an app's package name, version name and an optional installer, exposed
 * through getters with explicit Java names.
 */
package tracer

class AppInfo(
    private val packageName: String,
    private val versionName: String,
    private val installer: String?,
) {
    /**
     * installer is nullable, so callers must handle its absence.
     */
    @JvmName("getInstaller")
    fun getInstaller(): String? {
        return installer
    }

    @JvmName("getPackageName")
    fun getPackageName(): String {
        return packageName
    }

    @JvmName("getVersionName")
    fun getVersionName(): String {
        return versionName
    }
}
