/*
 * A single process-wide verbose flag, false until it is set.
 */
package runtime

object LogFlags {
    var verbose = false
}
