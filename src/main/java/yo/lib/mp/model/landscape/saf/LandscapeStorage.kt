package yo.lib.mp.model.landscape.saf

import android.net.Uri

/**
 * The shared folder for the user's landscapes, once the user has granted one.
 */
class LandscapeStorage {
    var treeUri: Uri? = null
        private set

    fun isInitialized(): Boolean = treeUri != null

    fun initializeWithUri(uri: String) {
        treeUri = Uri.parse(uri)
    }
}
