/*
 * Adapts RuStore update info to UpdateInfo: installStatus passes through unchanged, while update
 * types and availability codes are checked or remapped.
 */
package appupdate

import rs.core.log
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import update.UpdateInfo

/**
 * Wraps RuStore AppUpdateInfo behind UpdateInfo, remapping availability codes.
 */
class RustoreAppUpdateInfo(
    val appUpdateInfo: AppUpdateInfo
) : UpdateInfo {
    override val installStatus: Int
        get() = appUpdateInfo.installStatus

    override fun isUpdateTypeAllowed(androidUpdateType: Int): Boolean {
        val t = when (androidUpdateType) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> throw IllegalArgumentException("Unknown update type: $androidUpdateType")
        }
        // Type 1 is reported as allowed without asking RuStore. Only 0 and 2 reach the SDK check,
        // and any other value has already thrown above.
        if (androidUpdateType == 1) return true
        val allowed = appUpdateInfo.isUpdateTypeAllowed(t)
        log("isUpdateTypeAllowed($t) = $allowed")
        return allowed
    }

    override val updateAvailability: Int
        get() {
            // Map RuStore availability codes to the handler's codes
            return when (appUpdateInfo.updateAvailability) {
                1 -> 1
                2 -> 2
                else -> 0
            }
        }

}
