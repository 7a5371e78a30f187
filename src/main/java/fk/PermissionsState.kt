package fk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import runtime.AppContext

typealias PermissionsSupport = ga.PermissionUtils

/**
 * Whether the app holds a permission, and whether the screen should tell why it asks.
 */
interface PermissionsState {
    fun isGranted(permission: Permission): Boolean

    fun shouldShowRationale(permission: Permission): Boolean
}

/**
 * The system's answers; with no activity, a rationale is never due.
 */
class DefaultPermissions(private val activity: Activity? = null) : PermissionsState {
    override fun isGranted(permission: Permission): Boolean =
        ContextCompat.checkSelfPermission(AppContext.instance.context, names(permission)) == PackageManager.PERMISSION_GRANTED

    override fun shouldShowRationale(permission: Permission): Boolean =
        activity?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, names(permission)) } ?: false

    companion object {
        /**
         * LOCATION maps to coarse location only. Every other type maps to the storage write
         * permission.
         */
        fun names(permission: Permission): String =
            if (permission == Permission.LOCATION) Manifest.permission.ACCESS_COARSE_LOCATION else Manifest.permission.WRITE_EXTERNAL_STORAGE
    }
}
