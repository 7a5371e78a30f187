/*
 * One process-wide flag, false until some caller sets it.
 */
package routing

object RouterConfig {
    var enabled = false
}
