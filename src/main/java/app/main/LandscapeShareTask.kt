/*
 * Builds an intent for sharing a landscape as a task group of two steps. A check task runs
 * LandscapeFeatures.isShareable, and its boolean is passed to shareByType as isDir. False builds
 * the intent straight from the landscape file; true adds a zip task to the group and shares the
 * zip file it produces. shareIntent stays null when the zip task yields no file.
 */
package app.main

import android.content.Intent
import runtime.AppContext
import java.io.File
import rs.core.p
import rs.core.task.TaskGroup
import rs.core.task.ShareCheckTask
import rq.ZipLandscapeTask
import wm.ShareIntents
import wq.LandscapeFeatures
import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeShareTask(val landscapeInfo: LandscapeInfo) : TaskGroup() {

    var shareIntent: Intent? = null
        private set

    private fun createCheckTask() = object : ShareCheckTask() {

        private var value = false

        // value is false until doRun sets it, so getResult never returns null and the !! in doInit
        // holds.
        override fun doRun() {
            set(LandscapeFeatures.isShareable(landscapeInfo.id))
        }

        override fun getResult(): Boolean? {
            return value
        }

        private fun set(value: Boolean) {
            this.value = value
        }
    }

    override fun doInit() {
        val checkTask = createCheckTask()
        // The finish listener is added before the task joins the group, so it is registered before
        // the task can finish.
        checkTask.onFinishSignal.addOnce {
            shareByType(checkTask.getResult()!!)
        }
        add(checkTask)
    }

    private fun shareByType(isDir: Boolean) {
        p("AuthorLandscape", "sharing landscape type isDir=${isDir}")
        if (!isDir) {
            shareLandscapeFile()
            return
        }

        val zipTask = ZipLandscapeTask(landscapeInfo)
        // Added to this same group, so the zip runs as a further child task; a null zipFile leaves
        // shareIntent unset.
        zipTask.onFinishSignal.addOnce {
            val zipFile = zipTask.zipFile
            if (zipFile != null) {
                shareZipFile(zipFile)
            }
        }
        add(zipTask)
    }

    private fun shareLandscapeFile() {
        shareIntent = LandscapeShareIntentFactory.create(AppContext.context, landscapeInfo)
    }

    private fun shareZipFile(file: File) {
        shareIntent =
            ShareIntents.createSendIntent(
                ShareIntents.createFileUri(
                    AppContext.context,
                    file,
                    "yo.free.fileprovider"
                )
            )
    }

}
