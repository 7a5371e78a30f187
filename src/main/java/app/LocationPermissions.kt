package app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import locale.Strings

/**
 * The location permission that finding stations near the device needs: the request, its answer and the
 * dialog that explains it.
 */
object LocationPermissions {
    /**
     * The code requestLocation sends with its request.
     */
    const val REQUEST_CODE = 12

    fun requestLocation(activity: Activity) {
        activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_CODE)
    }

    /**
     * Runs the callback where the permission is granted.
     */
    fun handleResult(activity: Activity, permissionRequest: Int, callback: () -> Unit) {
        // Reads the live permission state, not the result arrays, so a grant made before also
        // counts; a denial runs nothing.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback()
        }
    }

    fun showAlert(activity: Activity, permissionRequest: Int, primary: () -> Unit, secondary: () -> Unit, tertiary: () -> Unit) {
        // Back or a tap outside cancels the dialog and runs tertiary, not secondary.
        AlertDialog.Builder(activity)
            .setMessage(Strings.translate("Location access is required"))
            .setPositiveButton(Strings.translate("Allow")) { _, _ -> primary() }
            .setNegativeButton(Strings.translate("No")) { _, _ -> secondary() }
            .setOnCancelListener { tertiary() }
            .show()
    }
}
