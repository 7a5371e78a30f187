package fk

/**
 * Receives the outcome of a permission request, one entry a permission.
 */
interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
