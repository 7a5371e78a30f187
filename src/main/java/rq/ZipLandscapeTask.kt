/*
 * Copies every file under a landscape's folder into one zip, with entry paths relative to that
 * folder; an I/O failure ends the task with an error.
 */
package rq

import rs.core.RsError
import rs.core.task.Task2
import runtime.AppContext
import yo.lib.mp.model.landscape.LandscapeFiles
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips a landscape's folder into the cache's share folder; zipFile stays null where there is no folder.
 */
class ZipLandscapeTask(private val info: LandscapeInfo) : Task2() {
    var zipFile: File? = null
        private set

    override fun doStart() {
        // A missing path and a plain file both count as no folder, so the task succeeds with no
        // zip.
        val dir = LandscapeFiles.getFile(info.id)?.takeIf { it.isDirectory }
        if (dir == null) {
            done()
            return
        }
        // The zip takes the folder's name, so a folder "abc" becomes share/abc.zip in the cache.
        val file = File(File(AppContext.context.cacheDir, "share"), dir.name + ".zip")
        try {
            file.parentFile!!.mkdirs()
            ZipOutputStream(file.outputStream()).use { zip ->
                for (entry in dir.walkTopDown().filter { it.isFile }) {
                    zip.putNextEntry(ZipEntry(entry.relativeTo(dir).path))
                    entry.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        } catch (e: Exception) {
            errorFinish(RsError("zip", e.message ?: "can't zip ${info.id}"))
            return
        }
        // This is set only after the stream has been closed, so zipFile never names a partial zip.
        zipFile = file
        done()
    }
}
