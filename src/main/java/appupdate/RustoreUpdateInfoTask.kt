/*
 * Fetches RuStore update info asynchronously from the manager given by RustoreAppUpdate. On
 * success the result is wrapped in RustoreAppUpdateInfo, stored in info, and the task calls
 * done(). On failure the task ends through errorFinish, with an RsError carrying the throwable and
 * a translated generic message.
 */
package appupdate

import locale.Strings
import rs.core.RsError
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import rustore.RustoreUpdateManager
import update.AppUpdateTask

class RustoreUpdateInfoTask(private val updateManager: RustoreUpdateManager) : AppUpdateTask() {

    override fun doStart() {
        updateManager.getAppUpdateInfo()
            .addOnSuccessListener { info: AppUpdateInfo -> onInfoLoaded(this, info) }
            .addOnFailureListener { throwable: Throwable -> onInfoFailed(this, throwable) }
    }

    companion object {
        private fun onInfoLoaded(task: RustoreUpdateInfoTask, info: AppUpdateInfo) {
            task.info = RustoreAppUpdateInfo(info)
            task.done()
        }

        private fun onInfoFailed(task: RustoreUpdateInfoTask, throwable: Throwable) {
            task.errorFinish(RsError("error", throwable, Strings.translate("Error")))
        }
    }
}
