package app.ui

import fk.PermissionCallback

/**
 * The outcome of the location permission request; isEnabled tells whether the location may be used.
 */
abstract class LocationPermissionCallback : PermissionCallback {
    /**
     * False until something sets it.
     */
    var isEnabled = false
}
