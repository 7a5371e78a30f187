/*
 * Three process-wide flags, all false until some caller sets them.
 */
package runtime

object Diagnostics {
    var traceEnabled = false
    var profilingEnabled = false
    var checksEnabled = false
}
