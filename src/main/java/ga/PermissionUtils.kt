package ga

import android.content.pm.PackageManager

object PermissionUtils {
    fun allGranted(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
