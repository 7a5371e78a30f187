/*
 * Checks permission request results; every entry must be granted, so an empty array counts as
 * granted.
 */
package ga

import android.content.pm.PackageManager

object PermissionUtils {
    val instance = this

    fun areAllGranted(grantResults: IntArray): Boolean = allGranted(grantResults)

    fun allGranted(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
