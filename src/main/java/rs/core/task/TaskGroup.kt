package rs.core.task

import rs.core.thread.ThreadController

/**
 * Runs its children side by side and finishes when the last one has; the first child error is its error.
 */
open class TaskGroup : Task2() {
    private val children = ArrayList<Task2>()

    fun add(task: Task2) {
        children.add(task)
        // A child added after the group has started begins at once.
        if (isStarted) startChild(task)
    }

    /**
     * The flag and the mode ("successive") are the renderer's loading hints; here children run side by side.
     */
    fun add(task: Task2, flag: Boolean, mode: String = "") = add(task)

    fun remove(task: Task2) {
        children.remove(task)
    }

    fun getThreadController(): ThreadController = ThreadController()

    override fun doStart() {
        // Iterates a copy, so a child added while others start is not started twice.
        ArrayList(children).forEach { startChild(it) }
        // An empty group finishes here, at once.
        checkAllFinished()
    }

    private fun startChild(task: Task2) {
        task.onFinishSignal.addOnce { onChildFinish(it.task) }
        task.start()
    }

    private fun onChildFinish(task: Task2) {
        if (isFinished) return
        val error = task.error
        if (error != null) {
            // The first child error ends the group; children still running are not cancelled.
            errorFinish(error)
            return
        }
        checkAllFinished()
    }

    private fun checkAllFinished() {
        if (isStarted && !isFinished && children.all { it.isFinished }) done()
    }
}
