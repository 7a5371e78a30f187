/*
 * Holds the app's shared file system and storages: the two lateinit ones throw if read before
 * assignment, and landscape storage stays null until set.
 */
package files

import android.os.Build
import filesystem.AndroidFileSystem
import media.MediaStorage
import yo.lib.mp.model.landscape.saf.LandscapeStorage

object FileManager {
    lateinit var fileSystem: AndroidFileSystem
    lateinit var mediaStorage: MediaStorage
    var landscapeStorage: LandscapeStorage? = null
        private set

    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun setLandscapeStorage(storage: LandscapeStorage) {
        landscapeStorage = storage
    }
}
