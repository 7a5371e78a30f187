package bundles

import android.os.Bundle

object StationBundleMapper {
    /**
     * Strings, booleans and ints go into the bundle; null where the map holds anything else.
     */
    fun writeToBundle(map: Map<String, Any?>, bundle: Bundle) {
        // All or nothing: one value of another type leaves the bundle untouched.
        toBundle(map)?.let { bundle.putAll(it) }
    }

    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle? {
        val bundle = Bundle()
        for ((key, value) in map) {
            when (value) {
                // A null value is put as a null string.
                null, is String -> bundle.putString(key, value as String?)
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                else -> return null
            }
        }
        return bundle
    }
}
