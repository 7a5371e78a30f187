/*
 * Declares the steps of an in-app update, which a subclass implements. Status changes go to
 * statusListener, and the default listener ignores them until it is replaced.
 */
package update

import android.app.Activity

/**
 * The store's in-app update flow.
 */
abstract class AppUpdateHandler {
    fun interface StatusListener {
        fun onStatusChange(status: Int)
    }

    interface Callback {
        fun onResult(resultCode: Int)
    }

    var statusListener = StatusListener {}

    abstract fun completeUpdate(updateType: Int)

    abstract fun unregisterListener()

    abstract fun createStartTask(): AppUpdateTask

    abstract fun startUpdateFlow(appUpdateInfo: UpdateInfo, updateType: Int, activity: Activity, requestCode: Int)

    abstract fun cancelUpdate()
}
