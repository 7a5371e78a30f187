/*
 * Another name for PermissionController; both refer to the same class.
 */
package tm

typealias PermissionHelper = PermissionController
