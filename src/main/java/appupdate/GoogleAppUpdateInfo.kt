package appupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import update.UpdateInfo

/**
 * Wraps the Play AppUpdateInfo so handler code sees UpdateInfo; codes pass through unchanged.
 */
class GoogleAppUpdateInfo(private val appUpdateInfo: AppUpdateInfo) : UpdateInfo {
    override val installStatus: Int
        get() = appUpdateInfo.installStatus()

    override val updateAvailability: Int
        get() = appUpdateInfo.updateAvailability()

    override fun isUpdateTypeAllowed(updateType: Int): Boolean {
        return appUpdateInfo.isUpdateTypeAllowed(updateType)
    }

    /**
     * Used by GoogleAppUpdate to hand the native object back to Play Core.
     */
    fun getAppUpdateInfo(): AppUpdateInfo {
        return appUpdateInfo
    }
}
