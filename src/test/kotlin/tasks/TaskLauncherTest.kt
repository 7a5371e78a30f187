/*
 * Checks how TaskLauncher turns a suspend block into a task. The block's result becomes the
 * success, and a thrown exception becomes the completion error. Only a TaskCancellationException
 * cancels the block's coroutine scope.
 */
package tasks

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.core.tasks.TaskCancellationException
import yo.app.AppTest
import kotlin.coroutines.coroutineContext

class TaskLauncherTest : AppTest() {
    private var outcome: Throwable? = null
    private var result: Any? = null

    /**
     * Returns a child job started in the block's own coroutine context before the block runs. The
     * job waits forever, so whether it was cancelled shows what happened to that scope.
     */
    private fun launch(block: suspend () -> Any?): Job? {
        var pending: Job? = null
        TaskLauncher.launch(Dispatchers.Unconfined) {
            pending = CoroutineScope(coroutineContext).launch { awaitCancellation() }
            block()
        }.addSuccessListener(object : SuccessListener<Any?> {
            override fun onSuccess(result: Any?) {
                this@TaskLauncherTest.result = result
            }
        }).addOnCompletionListener { outcome = it }
        // Idling the main looper lets the listeners run before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle()
        return pending
    }

    @Test
    fun blockResultBecomesTheTasksSuccess() {
        launch { "forecast" }
        assertEquals("forecast", result)
        assertEquals(null, outcome)
    }

    @Test
    fun aFailureEndsTheTaskButLeavesTheScope() {
        val pending = launch { throw IllegalStateException("offline") }
        assertEquals("offline", outcome?.message)
        assertFalse(checkNotNull(pending).isCancelled)
        // The child never ends on its own, so it is cancelled by hand.
        pending.cancel()
    }

    @Test
    fun cancellationCancelsTheScope() {
        val pending = launch { throw TaskCancellationException() }
        assertTrue(outcome is TaskCancellationException)
        assertTrue(checkNotNull(pending).isCancelled)
    }
}
