package app.services

import files.FileManager
import rs.core.task.Task2
import yo.lib.mp.model.YoModel

/**
 * Makes the app's folders and reads the options from them.
 */
class StorageInitTask : Task2() {
    override fun doStart() {
        // mkdirs returns false when the folder already exists; that result is ignored.
        FileManager.mediaStorage.dir.mkdirs()
        YoModel.options.load()
        done()
    }
}
