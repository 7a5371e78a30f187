/*
 * A process-wide flag that stays false until some caller sets it.
 */
package scene

object SceneConfig {
    var enabled = false
}
