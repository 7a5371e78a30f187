/*
 * Holds one mutable flag, enabled, shared across the process and false until code sets it.
 */
package yo.wallpaper

object WallpaperConfig {
    var enabled = false
}
