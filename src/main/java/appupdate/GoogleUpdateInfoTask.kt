/*
 * Fetches the current Play update info asynchronously, using the manager of the GoogleAppUpdate it
 * was built with. On success the result is wrapped as GoogleAppUpdateInfo, stored in info, and the
 * task ends with done(). On failure it ends with errorFinish and a translated generic error.
 */
package appupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import locale.Strings
import rs.core.RsError
import update.AppUpdateTask

class GoogleUpdateInfoTask(private val appUpdate: GoogleAppUpdate) : AppUpdateTask() {

    override fun doStart() {
        val info = appUpdate.getAppUpdateManager().getAppUpdateInfo()
        info.addOnSuccessListener { nativeInfo -> onInfoLoaded(this, nativeInfo) }
        info.addOnFailureListener { e -> onInfoFailed(this, e) }
    }

    companion object {
        private fun onInfoLoaded(task: GoogleUpdateInfoTask, nativeInfo: AppUpdateInfo) {
            task.info = GoogleAppUpdateInfo(nativeInfo)
            task.done()
        }

        private fun onInfoFailed(task: GoogleUpdateInfoTask, it: Exception) {
            task.errorFinish(RsError("error", Strings.translate("Error")))
        }
    }
}
