/*
 * What the store reports about an update: its install status and availability.
 */
package update

interface UpdateInfo {
    val installStatus: Int
    val updateAvailability: Int

    fun isUpdateTypeAllowed(updateType: Int): Boolean
}
