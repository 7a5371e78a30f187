package debug

/**
 * What the widgets trace in the log: the controllers made, and the views built.
 */
object DebugFlags {
    /**
     * Both start off and turn on only when set.
     */
    var traceInstances = false
    var traceViews = false
}
