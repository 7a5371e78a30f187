/*
 * A permission request for the screen: its request code, the permissions, the message to show and
 * the callback for the results.
 */
package sr

import fk.PermissionCallback
import fk.PermissionType

class PermissionAlert(@JvmField val requestCode: Int, @JvmField val permissions: Array<PermissionType>, @JvmField val message: String, @JvmField val callback: PermissionCallback)
