/*
 * Drives in-app updates through the Play Core AppUpdateManager behind the AppUpdateHandler
 * contract. createStartTask returns a task that reads update info from this same manager, and
 * startUpdateFlow expects that info back as GoogleAppUpdateInfo. startUpdateFlow registers one
 * shared install-state listener before it launches the Play flow. The listener forwards every
 * install status code unchanged to the handler's statusListener. It is removed again when the
 * launch throws, on cancelUpdate, or through unregisterListener.
 */
package appupdate

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import tracking.ErrorTracker
import runtime.AppContext
import rs.core.log
import update.AppUpdateHandler
import update.UpdateInfo
import update.AppUpdateTask

class GoogleAppUpdate : AppUpdateHandler() {
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(AppContext.instance.context)
    /**
     * Kept as a field so that the instance later passed to unregisterListener is the same one that
     * was registered.
     */
    private val installStateListener = InstallStateUpdatedListener { state -> onInstallStateUpdate(this, state) }

    override fun completeUpdate(updateType: Int) {
        appUpdateManager.completeUpdate()
    }

    override fun unregisterListener() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    override fun createStartTask(): AppUpdateTask {
        return GoogleUpdateInfoTask(this)
    }

    override fun startUpdateFlow(appUpdateInfo: UpdateInfo, updateType: Int, activity: Activity, requestCode: Int) {
        appUpdateManager.registerListener(installStateListener)
        try {
            // appUpdateInfo must come from GoogleUpdateInfoTask; any other UpdateInfo fails
            // this cast with ClassCastException.
            appUpdateManager.startUpdateFlowForResult((appUpdateInfo as GoogleAppUpdateInfo).getAppUpdateInfo(), updateType, activity, requestCode);
        } catch (e: IntentSender.SendIntentException) {
            log("Exception...\n" + e)
            ErrorTracker.report(e)
            // Undo the registration made above, so a failed launch leaves no listener attached.
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    override fun cancelUpdate() {
        statusListener.onStatusChange(20)
        appUpdateManager.unregisterListener(installStateListener)
    }

    companion object {
        private fun onInstallStateUpdate(appUpdate: GoogleAppUpdate, state: InstallState) {
            val installStatus = state.installStatus()
            log("GoogleAppUpdate.onStateUpdate(), state.status=${installStatus}")
            appUpdate.statusListener.onStatusChange(installStatus)
        }
    }

    fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager
    }
}
