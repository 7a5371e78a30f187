/*
 * A process-wide async loading flag, off until something sets it.
 */
package ui

object RenderConfig {
    var asyncLoading = false
}
