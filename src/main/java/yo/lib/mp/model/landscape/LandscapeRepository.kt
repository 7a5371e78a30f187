package yo.lib.mp.model.landscape

import files.FileManager
import java.io.File

/**
 * Where the landscapes that the user adds are kept.
 */
class LandscapeRepository {
    val landscapeRoot: File
        get() = File(FileManager.fileSystem.filesDir, "landscapes")
}
