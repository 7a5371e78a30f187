/*
 * A single process-wide switch, false until some caller sets it.
 */
package render

object RenderOptions {
    var enabled = false
}
