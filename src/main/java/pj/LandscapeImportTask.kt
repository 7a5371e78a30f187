package pj

import android.net.Uri
import app.services.Host
import rs.core.RsError
import rs.core.task.Task2
import runtime.AppContext
import java.io.File

/**
 * Copies a landscape file, from the Uri given, into the landscape repository; the result is the new landscape's id.
 */
class LandscapeImportTask(private val uri: String) : Task2() {
    private var result: String? = null

    fun getResult(): String? = result

    override fun doStart() {
        val source = Uri.parse(uri)
        val root = Host.model.landscapeRepository.landscapeRoot
        // An existing file of that name in the root is overwritten.
        val file = File(root, source.lastPathSegment ?: "landscape")
        try {
            // A null stream from the resolver becomes an exception, so the single catch reports
            // every failure.
            val input = AppContext.instance.context.contentResolver.openInputStream(source) ?: throw java.io.IOException("can't read $uri")
            root.mkdirs()
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        } catch (e: Exception) {
            errorFinish(RsError("import", e.message ?: "can't import $uri"))
            return
        }
        result = "file://" + file.path
        done()
    }
}
