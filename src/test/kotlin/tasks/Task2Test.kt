/*
 * Checks how Task2 dispatches its listeners. Results set through a controller or a block are
 * delivered on the main looper, not synchronously, with success or failure before completion.
 * Listeners added after the outcome still receive it.
 */
package tasks

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import yo.app.AppTest

class Task2Test : AppTest() {
    /**
     * Listeners append to this list, so a single assertion checks both which callbacks ran and
     * their order.
     */
    private val events = ArrayList<String>()

    private fun success() = object : SuccessListener<Any?> {
        override fun onSuccess(result: Any?) {
            events.add("success $result")
        }
    }

    private fun failure() = object : FailureListener {
        override fun onFailure(throwable: Throwable) {
            events.add("failure ${throwable.message}")
        }
    }

    private fun completion() = object : OnCompletionListener {
        override fun onCompletion(error: Throwable?) {
            // A null error is recorded as "complete null".
            events.add("complete ${error?.message}")
        }
    }

    @Test
    fun controllerSetterCompletesItsTaskOnTheMainThread() {
        val (task, setter) = Task2.createController()
        task.addSuccessListener(success()).addFailureListener(failure()).addOnCompletionListener(completion())

        setter.succeed("done")
        // Nothing runs until the main looper is idled, even though the setter has already
        // succeeded.
        assertEquals(emptyList<String>(), events)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("success done", "complete null"), events)
    }

    @Test
    fun aLateSuccessListenerGetsANullResult() {
        val (task, setter) = Task2.createController()
        setter.succeed(null)
        task.addSuccessListener(success())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("success null"), events)
    }

    @Test
    fun firstOutcomeWinsAndLateListenersGetIt() {
        val task = Task2.createFromBlock { setter ->
            setter.fail(IllegalStateException("broken"))
            // This second outcome is dropped: only the failure is reported, and completion carries
            // its message.
            setter.succeed("ignored")
        }
        task.addSuccessListener(success()).addFailureListener(failure()).addOnCompletionListener(completion())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("failure broken", "complete broken"), events)
    }
}
