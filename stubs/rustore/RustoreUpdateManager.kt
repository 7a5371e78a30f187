// Stand-in for the RuStore SDK's update manager (the SDK is not served): the store has no newer version of the app,
// so it answers "no update" and has nothing to install.
package rustore

import android.content.Context
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import ru.rustore.sdk.core.tasks.Task

fun interface RustoreStateListener {
    fun onStateUpdated(state: InstallState)
}

class RustoreUpdateManager {
    private val listeners = ArrayList<RustoreStateListener>()

    fun getAppUpdateInfo(): Task<AppUpdateInfo> = Task<AppUpdateInfo>().apply { finish(Result.success(AppUpdateInfo(1, 0, emptySet()))) }

    fun registerListener(listener: RustoreStateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: RustoreStateListener) {
        listeners.remove(listener)
    }

    fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions) {
        require(info.isUpdateTypeAllowed(options.appUpdateType)) { "No update to start" }
    }

    fun completeUpdate(options: AppUpdateOptions) {
        error("No update to complete")
    }
}

object RustoreUpdateManagerFactory {
    fun create(context: Context): RustoreUpdateManager = RustoreUpdateManager()
}
