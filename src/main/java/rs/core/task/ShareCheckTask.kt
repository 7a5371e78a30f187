package rs.core.task

/**
 * A check that runs at once and gives a yes or no.
 */
abstract class ShareCheckTask : Task2() {
    protected abstract fun doRun()

    abstract fun getResult(): Boolean?

    override fun doStart() {
        // The result must be ready when doRun returns, because done follows at once.
        doRun()
        done()
    }
}
