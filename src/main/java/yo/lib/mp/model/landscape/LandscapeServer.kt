package yo.lib.mp.model.landscape

import files.FileManager
import kotlinx.serialization.json.jsonPrimitive
import runtime.AppContext
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * Where landscapes and their covers are downloaded from: the server that the options' "landscapeServer" names. The
 * covers of the landscapes that come with the app are the app's own pictures.
 */
object LandscapeServer {
    private val root: String
        get() = YoModel.options.root["landscapeServer"]?.jsonPrimitive?.content ?: "http://localhost/landscapes"

    fun createFileDownloadUri(landscapeId: String, fileName: String): String = "$root/${landscapeId.substringAfterLast('/')}/$fileName"

    fun getLandscapeDirForRemoteLandscape(landscapeId: String): File =
        File(File(FileManager.fileSystem.filesDir, "remote_landscapes"), landscapeId.substringAfterLast('/'))

    fun createNativeLandscapeCoverDownloadUri(name: String): String =
        "android.resource://" + AppContext.context.packageName + "/drawable/thumbnail_native"
}
