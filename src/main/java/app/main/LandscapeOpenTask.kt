package app.main

import android.content.Intent
import bridge.Bridge
import rs.core.task.Task2
import runtime.AppContext
import wm.ShareIntents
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
            val uri = ShareIntents.createFileUri(AppContext.context, file, checkNotNull(Bridge.fileProviderAuthority))
            resultIntent = Intent(Intent.ACTION_VIEW).setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        done()
    }
}
