package sr

import fk.Permission
import fk.PermissionCallback

/**
 * Permissions a view model asks its screen to request, with what to do with the answer.
 */
class PermissionRequest(vararg val permissions: Permission) {
    /**
     * Set after construction. It stays null when nothing is to handle the answer.
     */
    var callback: PermissionCallback? = null
}
