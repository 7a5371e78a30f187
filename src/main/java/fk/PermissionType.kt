package fk

enum class PermissionType {
    STORAGE,
}
