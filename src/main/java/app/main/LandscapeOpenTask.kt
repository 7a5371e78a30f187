package app.main

import android.content.Intent
import locale.Strings
import rs.core.task.TaskGroup
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The intent that shares a landscape of the user's, through LandscapeShareTask; null where it can't be shared.
 */
class LandscapeOpenTask(info: LandscapeInfo) : TaskGroup() {
    private val shareTask = LandscapeShareTask(info)

    /**
     * Null when the share task holds no intent; otherwise the intent is wrapped in a chooser
     * titled with the translated "Share".
     */
    fun getResultIntent(): Intent? = shareTask.shareIntent?.let { Intent.createChooser(it, Strings.translate("Share")) }

    override fun doInit() {
        add(shareTask)
    }
}
