/*
 * Callback types for a task's success, failure and completion.
 */
package tasks

import java.util.concurrent.Executor

interface SuccessListener<T> {
    fun onSuccess(result: T)
}

interface FailureListener {
    fun onFailure(throwable: Throwable)
}

fun interface OnCompletionListener {
    fun onCompletion(error: Throwable?)
}

/**
 * Pairs an optional success listener and an optional failure listener with an optional executor.
 */
internal class ListenerHandler(
    val successListener: SuccessListener<Any?>?,
    val failureListener: FailureListener?,
    val executor: Executor?
)

/**
 * Does the same as forEach under another name.
 */
internal fun <T> MutableList<T>.forEachHandler(action: (T) -> Unit) = forEach(action)
