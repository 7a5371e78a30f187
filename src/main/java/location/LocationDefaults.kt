/*
 * Holds a debug flag and the default location service id, android.
 */
package location

object LocationDefaults {
    var debugEnabled = false

    fun defaultServiceId(): String = "android"
}
