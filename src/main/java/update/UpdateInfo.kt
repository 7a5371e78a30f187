package update

interface AppUpdateInfo2 {
    val installStatus: Int
    val updateAvailability: Int

    fun isUpdateTypeAllowed(updateType: Int): Boolean
}
