/*
 * The permissions the app asks for; Permission is another name for them.
 */
package fk

enum class PermissionType {
    STORAGE,
    LOCATION,
}

typealias Permission = PermissionType
