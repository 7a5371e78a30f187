package app.main

import android.content.Intent
import androidx.core.content.FileProvider
import rs.core.task.Task2
import runtime.AppContext
import yo.lib.mp.model.landscape.LandscapeFiles
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The intent that opens a landscape of the user's with an app that can view it; null where it has no file.
 */
class LandscapeOpenTask(private val info: LandscapeInfo) : Task2() {
    private var resultIntent: Intent? = null

    fun getResultIntent(): Intent? = resultIntent

    override fun doStart() {
        val file = LandscapeFiles.getFile(info.id)?.takeIf { it.isFile }
        if (file != null) {
            val uri = FileProvider.getUriForFile(AppContext.context, "yo.free.fileprovider", file)
            resultIntent = Intent(Intent.ACTION_VIEW).setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        done()
    }
}
