/*
 * Copies a Bundle's entries, in the bundle's key order, into a new map that doesn't follow later
 * changes to the bundle.
 */
package bundles

import android.os.Bundle

object BundleMapper {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun readMap(bundle: Bundle): Map<String, Any?> = toMap(bundle)

    fun readString(bundle: Bundle, key: String): String? = bundle.getString(key)

    @JvmStatic
    fun toMap(bundle: Bundle): MutableMap<String, Any?> = bundle.keySet().associateWithTo(LinkedHashMap()) { bundle.get(it) }
}
