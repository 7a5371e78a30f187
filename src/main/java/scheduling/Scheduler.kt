/*
 * Contracts for running an action later and for one-time disposal.
 */
package scheduling

fun interface Scheduler {
    fun schedule(action: () -> Unit)
}

interface Disposable {
    val isDisposed: Boolean

    fun dispose()
}
