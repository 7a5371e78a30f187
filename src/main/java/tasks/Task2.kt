/*
 * Stores the first success or failure of an asynchronous operation and delivers it to listeners.
 * Only a ResultSetter from the companion factories completes it, and the first completion wins.
 * Listeners added before completion are queued, and those added later run at once with the stored
 * result. Each callback goes through runOn, and state changes use the task's own monitor.
 */
package tasks

import java.util.concurrent.Executor

class Task2 private constructor() {

    /**
     * Null until completion; once set it never changes, which is what makes the first succeed or
     * fail final.
     */
    @Volatile
    private var result: Result<Any?>? = null

    /**
     * Pending listeners, appended only while result is null and guarded by the task's monitor.
     */
    private val listenerHandlers: MutableList<ListenerHandler> = ArrayList()
    private val completionHandlers: MutableList<CompletionListenerHandler> = ArrayList()

    inner class ResultSetter() {
       fun <T> succeed(value: T?) {
           setSuccess(value)
       }

       fun fail(error: Throwable) {
            setFailure(error)
       }
    }

    fun addOnCompletionListener(onCompletionListener: OnCompletionListener) =
        addCompletionListener(onCompletionListener)

    fun addFailureListener(listener: FailureListener) = addListener(null, listener, null)

    fun addSuccessListener(listener: SuccessListener<Any?>) = addListener(listener, null, null)

    /**
     * Shares the monitor with setSuccess and setFailure, so a listener is either queued before
     * completion or sees the stored result, never missed.
     */
    private fun addCompletionListener(onCompletionListener: OnCompletionListener, executor: Executor? = null) = apply {
        synchronized(lock = this) {
            if (result == null) {
                completionHandlers.add(CompletionListenerHandler(onCompletionListener, executor))
            }
            else {
                result!!.exceptionOrNull().let { error ->
                    runOn(executor) {
                        onCompletionListener.onCompletion(error)
                    }
                }
            }
        }
    }

    private fun addListener(
        successListener: SuccessListener<Any?>?,
        failureListener: FailureListener?,
        executor: Executor?
    ) = apply {
        synchronized(lock = this) {
            if (result == null) {
                listenerHandlers.add(ListenerHandler(successListener, failureListener, executor))
            } else {
                // With a success of 5, only the success listener gets 5; with a failure, only the
                // failure listener gets the error.
                result!!.getOrNull().let { value ->
                    result!!.exceptionOrNull().let { error ->
                        if (error == null) successListener?.let { runOn(executor) { it.onSuccess(value) } }
                        error?.let { failureListener?.let { runOn(executor) { it.onFailure(error) } } }
                    }
                }
            }
        }
    }

    private fun notifyCompletionHandlers(exception: Throwable?) {
        completionHandlers.forEachHandler { completionHandler ->
            runOn(completionHandler.executor) { completionHandler.onCompletionListener.onCompletion(exception) }
        }
    }

    /**
     * With no executor the action is posted to the main looper rather than run on the calling
     * thread.
     */
    private fun <T> runOn(executor: Executor?, action: () -> T) {
        if (executor != null) {
            executor.execute { action() }
        } else {
            MainThreads.mainHandler.post { action() }
        }
    }

    private fun <T> setSuccess(value: T?) {
        synchronized(lock = this) {
            // This guard makes completion one-shot: after succeed(1), a later fail(e) finds result
            // set and does nothing.
            if (result == null) {
                result = Result.success(value)

                listenerHandlers.forEachHandler { listenerHandler ->
                    val successListener = listenerHandler.successListener
                    successListener?.let {
                        runOn(listenerHandler.executor) { successListener.onSuccess(value) }
                    }
                }
                notifyCompletionHandlers(null)
            }
        }
    }

    private fun setFailure(error: Throwable) {
        synchronized(lock = this) {
            if (result == null) {
                result = Result.failure(error)

                listenerHandlers.forEachHandler { listener ->
                    listener.failureListener?.let { failureListener ->
                        runOn(listener.executor)
                        { failureListener.onFailure(error) }
                    }
                }
                notifyCompletionHandlers(error)
            }
        }
    }

    companion object {
        fun createController(): Pair<Task2, ResultSetter> {
            val task = Task2()
            return task to task.ResultSetter()
        }

        /**
         * The block runs synchronously before the task is returned, so it may complete the task
         * before callers add listeners; those listeners then fire from the stored result.
         */
        fun createFromBlock(block: (ResultSetter) -> Unit): Task2 {
            val task = Task2()
            block(task.ResultSetter())
            return task
        }
    }
}
