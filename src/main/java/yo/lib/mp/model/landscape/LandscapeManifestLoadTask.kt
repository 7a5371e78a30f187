package yo.lib.mp.model.landscape

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import rs.core.RsError
import rs.core.task.Task2
import java.io.File

/**
 * Reads the manifest of a landscape of the user's: landscape.json in its folder.
 */
class LandscapeManifestLoadTask(private val landscapeId: String) : Task2() {
    override fun doStart() {
        val file = LandscapeFiles.getFile(landscapeId)?.let { File(it, "landscape.json") }
        if (file == null || !file.isFile) {
            errorFinish(RsError("manifest", "No manifest for $landscapeId"))
            return
        }
        val info = LandscapeInfoCollection.get(landscapeId)
        info.manifest.read(Json.parseToJsonElement(file.readText()) as JsonObject)
        info.hasManifest = true
        done()
    }
}
