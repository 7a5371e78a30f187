/*
 * Drives in-app updates through the RuStore update manager behind the same AppUpdateHandler
 * contract. createStartTask hands the manager to a RustoreUpdateInfoTask, and startUpdateFlow
 * expects that task's RustoreAppUpdateInfo back. buildOptions turns update types 0, 1 and 2 into
 * AppUpdateOptions and throws on any other value. One state listener is registered when a flow
 * starts, remaps RuStore install statuses, and is removed on launch failure, cancel or
 * unregisterListener.
 */
package appupdate

import android.app.Activity
import android.content.IntentSender
import runtime.AppContext
import tracking.ErrorTracker
import rs.core.log
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import rustore.RustoreStateListener
import rustore.RustoreUpdateManager
import rustore.RustoreUpdateManagerFactory
import update.AppUpdateHandler
import update.UpdateInfo
import update.AppUpdateTask

class RustoreAppUpdate : AppUpdateHandler() {
    private val updateManager: RustoreUpdateManager = RustoreUpdateManagerFactory.create(AppContext.instance.context)
    private val stateListener = RustoreStateListener { state -> onInstallStateUpdate(this, state) }

    private fun buildOptions(updateType: Int): AppUpdateOptions = when (updateType) {
        0 -> AppUpdateOptions.Builder().appUpdateType(0).build()
        1 -> AppUpdateOptions.Builder().appUpdateType(1).build()
        2 -> AppUpdateOptions.Builder().appUpdateType(2).build()
        else -> throw IllegalArgumentException("Unknown update type: $updateType")
    }

    override fun completeUpdate(updateType: Int) {
        // Only types 0 and 2 are completed through the manager. Any other type is reported to
        // ErrorTracker instead, with the type attached as a custom key.
        if (updateType == 0 || updateType == 2) {
            updateManager.completeUpdate(buildOptions(updateType))
        } else {
            ErrorTracker.setCustomKey("updateType", updateType)
            ErrorTracker.report(IllegalStateException("Unexpected update type"))
        }
    }

    override fun unregisterListener() {
        updateManager.unregisterListener(stateListener)
    }

    override fun createStartTask(): AppUpdateTask {
        return RustoreUpdateInfoTask(updateManager)
    }

    override fun startUpdateFlow(
        appUpdateInfo: UpdateInfo,
        updateType: Int,
        activity: Activity,
        requestCode: Int
    ) {
        updateManager.registerListener(stateListener);
        try {
            val options: AppUpdateOptions = buildOptions(updateType)
            // appUpdateInfo must come from RustoreUpdateInfoTask, or the cast throws
            // ClassCastException; an unknown updateType throws IllegalArgumentException from
            // buildOptions.
            updateManager.startUpdateFlow((appUpdateInfo as RustoreAppUpdateInfo).appUpdateInfo, options)
        } catch (e: IntentSender.SendIntentException) {
            log("Exception...\n" + e)
            ErrorTracker.report(e)
            updateManager.unregisterListener(stateListener)
        }
    }

    override fun cancelUpdate() {
        statusListener.onStatusChange(20)
        updateManager.unregisterListener(stateListener)
    }

    companion object {
        private fun onInstallStateUpdate(appUpdate: RustoreAppUpdate, state: InstallState) {
            // Map RuStore install status codes to the handler's status codes
            val status = when (state.installStatus) {
                // For example, RuStore status 3 is forwarded as 5, and any status other than 1, 2
                // or 3 becomes 0.
                1 -> 11
                2 -> 2
                3 -> 5
                else -> 0
            }
            log("RustoreAppUpdate.onStateUpdate(), state.status=${status}")
            appUpdate.statusListener.onStatusChange(status)
        }
    }
}
