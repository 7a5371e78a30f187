package app.services

import files.FileManager
import java.io.File

/**
 * Deletes cached files that are a day old.
 */
class FilesPurgeController {
    fun purge() {
        // 86,400,000 ms is one day; only files are deleted, and folders stay.
        val limit = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        FileManager.fileSystem.cacheDir.walkBottomUp().filter { it.isFile && it.lastModified() < limit }.forEach(File::delete)
    }
}
