/*
 * Runs a suspend block in its own coroutine scope and exposes its outcome as a Task2. A returned
 * value completes the task successfully, any thrown error fails it, and a
 * TaskCancellationException failure also cancels the scope.
 */
package tasks

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.rustore.sdk.core.tasks.TaskCancellationException

object TaskLauncher {
    fun launch(taskDispatcher: CoroutineDispatcher = Dispatchers.Default, task: suspend () -> Any?): Task2
    {
        val scope = CoroutineScope(taskDispatcher + SupervisorJob())
        return Task2.createFromBlock { source ->
            scope.launch {
                // runCatching also catches coroutine cancellation, which then fails the task like
                // any other error.
                runCatching {
                    task()
                }.onSuccess {
                    source.succeed(it)
                }.onFailure {
                    source.fail(it)
                }
            }
        }.addOnCompletionListener {
            // cancel scope on TaskCancellationException
            cancelOnCancellation(scope, it)
        }
    }

    private fun cancelOnCancellation(scope: CoroutineScope, e: Throwable?)
    {
        if (e is TaskCancellationException)
        {
            scope.cancel()
        }
    }
}
