/*
 * start runs doInit and then doStart; done, errorFinish or cancel each lead to one finish, which
 * calls doFinish, then the callback, then the signal's listeners.
 */
package rs.core.task

import rs.core.RsError
import rs.core.event.Signal

/**
 * A unit of work that starts once and finishes once: done, cancelled or with an error.
 */
open class Task2 {
    var name: String? = null
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    var error: RsError? = null
        private set
    val isRunning: Boolean
        get() = isStarted && !isFinished
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    @JvmField
    val onFinishSignal = Signal<TaskEvent>()
    var onFinishCallback: FinishCallback? = null

    fun interface FinishCallback {
        fun onFinish(event: TaskEvent)
    }

    fun setOnFinishCallbackFun(callback: (Task2) -> Unit) {
        onFinishCallback = FinishCallback { callback(it.task) }
    }

    fun start() {
        // A second start does nothing, so a task cannot be restarted.
        if (isStarted) return
        isStarted = true
        doInit()
        // doInit can finish the task itself, and in that case doStart is skipped.
        if (!isFinished) doStart()
    }

    protected open fun doInit() {}

    protected open fun doStart() {}

    protected open fun doFinish(e: TaskEvent) {}

    fun done() = finish()

    fun errorFinish(error: RsError) {
        this.error = error
        finish()
    }

    fun cancel() {
        // A task that has already finished keeps its outcome and is not marked as cancelled.
        if (isFinished) return
        isCancelled = true
        finish()
    }

    private fun finish() {
        // Any later finish returns here, so listeners hear about a task only once.
        if (isFinished) return
        isFinished = true
        val event = TaskEvent(this)
        doFinish(event)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
    }
}

typealias Task = Task2

typealias BaseTask = Task2

/**
 * A task that someone else finishes.
 */
typealias SimpleTask = Task2
