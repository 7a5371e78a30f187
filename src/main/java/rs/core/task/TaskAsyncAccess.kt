package rs.core.task

import common.ReadyCallback

/**
 * Readiness that a task gives: ready once the task has finished.
 */
class TaskAsyncAccess(val task: Task2?) {
    val isReady: Boolean
        get() = task == null || task.isFinished

    fun setOnFinishCallback(callback: ReadyCallback) {
        val task = task
        // No task counts as ready; a finished task runs the callback at once, within this call.
        if (task == null || task.isFinished) {
            callback.run()
            return
        }
        task.onFinishSignal.addOnce { callback.run() }
    }
}
