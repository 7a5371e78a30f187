/*
 * A process-wide async loading flag, separate from RenderConfig's and off until set.
 */
package ui

object TextureConfig {
    var asyncLoading = false
}
