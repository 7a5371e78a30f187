package yo.lib.mp.model.landscape

import java.io.File

object LandscapeFiles {
    /**
     * The file or folder of a landscape that the user added ("file://" ids); null for those that come with the app.
     */
    fun getFile(landscapeId: String): File? {
        if (!landscapeId.startsWith("file://")) return null
        // Also null when the path does not exist.
        return File(landscapeId.removePrefix("file://")).takeIf { it.exists() }
    }
}
