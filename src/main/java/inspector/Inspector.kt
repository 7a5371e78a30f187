/*
 * Holds a global, mutable test-mode flag, which is false by default.
 */
package inspector

object Inspector {
    var testMode = false
}
