// Stand-ins for the RuStore update SDK's model (the SDK is not served).
package ru.rustore.sdk.appupdate.model

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    class Builder {
        private var type = 0

        fun appUpdateType(type: Int) = apply { this.type = type }

        fun build() = AppUpdateOptions(type)
    }
}

class InstallState(val installStatus: Int)

/**
 * updateAvailability: 1 no update, 2 update available; installStatus 0 unknown.
 */
class AppUpdateInfo(val updateAvailability: Int, val installStatus: Int, private val allowedTypes: Set<Int>) {
    fun isUpdateTypeAllowed(type: Int): Boolean = type in allowedTypes
}
