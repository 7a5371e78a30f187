package yo.lib.mp.model.storage

import yo.lib.mp.model.landscape.saf.LandscapeStorage

object YoStorage {
    var landscapeStorageAccess: LandscapeStorage? = null
        private set

    fun setLandscapeStorageAccess(storage: LandscapeStorage) {
        landscapeStorageAccess = storage
    }
}
