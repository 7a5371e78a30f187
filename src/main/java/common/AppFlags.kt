package common

/**
 * Plain mutable flags; both start false.
 */
object AppFlags {
    /**
     * A build made for the store's screenshots.
     */
    var isStoreVersion = false

    /**
     * The landscape is staged for a shot.
     */
    var shotMode = false
}
