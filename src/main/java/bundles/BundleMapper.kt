package bundles

import android.os.Bundle

object BundleMapper {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun toMap(bundle: Bundle): MutableMap<String, Any?> = bundle.keySet().associateWithTo(LinkedHashMap()) { bundle.get(it) }
}
