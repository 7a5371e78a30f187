package sr

import fk.PermissionCallback

/**
 * A permission request that a dialog is asking for, with who gets its outcome.
 */
class PermissionDialogState(val callback: PermissionCallback)
