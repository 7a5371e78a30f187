/*
 * Holds a single mutable RELEASE flag, false until set.
 */
package yo.lib.mp.model

object Version {
    var RELEASE = false
}
