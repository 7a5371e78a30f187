package wq

import yo.lib.mp.model.landscape.LandscapeFiles

/**
 * Also false when the landscape has no file.
 */
object LandscapeFeatures {
    /**
     * The landscape is a folder of files, which is shared zipped; a landscape of one file is shared as it is.
     */
    fun isShareable(landscapeId: String): Boolean = LandscapeFiles.getFile(landscapeId)?.isDirectory == true
}
