/*
 * Pairs a completion listener with its executor; null means the main-thread handler.
 */
package tasks

import java.util.concurrent.Executor

internal class CompletionListenerHandler(
    val onCompletionListener: OnCompletionListener,
    val executor: Executor?
)
