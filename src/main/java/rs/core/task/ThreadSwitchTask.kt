package rs.core.task

import rs.core.thread.ThreadController

/**
 * Runs a task on its thread and finishes when it has.
 */
class ThreadSwitchTask(val task: Task2, name: String, private val thread: ThreadController = ThreadController()) : Task2() {
    init {
        this.name = name
    }

    override fun doStart() {
        // Subscribed before start, so a task that finishes inside start is still seen.
        task.onFinishSignal.addOnce { done() }
        thread.runOrPost { task.start() }
    }
}
